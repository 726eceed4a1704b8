/*
 * Main-thread helpers sharing one Handler.
 */
package com.zenredex.apex.ok.google.adlibrary.async

import android.os.Handler
import android.os.Looper

/**
 * 主线程任务：已在主线程时直接执行，否则投递到主线程。
 */
object Async {
  /**
   * Created on first use and always bound to the main looper, whatever thread first touches it.
   */
  private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

  fun runOnUiThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      block()
    } else {
      mainHandler.post(block)
    }
  }

  fun scheduleTaskOnUiThread(delayMs: Int, block: () -> Unit) {
    // Always posts, even when already on the main thread.
    mainHandler.postDelayed(block, delayMs.toLong())
  }
}
