/*
 * Both public functions lay a full-size clickable InterstitialCoverView over a container and
 * schedule its removal on the UI thread after timeMillis.
 */
package com.zenredex.apex.ok.google.adlibrary.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zenredex.apex.ok.google.adlibrary.async.Async
import com.zenredex.apex.ok.google.adlibrary.view.InterstitialCoverView

/**
 * 在广告上方加一层吞掉点击的遮罩，timeMillis 后移除。
 */
object CoverViewUtil {

  fun showCoveringView(context: Context?, container: FrameLayout, timeMillis: Long) {
    if (context == null) return
    cover(container, InterstitialCoverView(context), timeMillis)
  }

  fun showInterstitialCover(activity: Activity?, timeMillis: Long) {
    // Covers the activity's content root. Nothing happens when the activity is null or has no
    // content view.
    val content = activity?.findViewById<ViewGroup>(android.R.id.content) ?: return
    cover(content, InterstitialCoverView(activity), timeMillis)
  }

  private fun cover(parent: ViewGroup, cover: View, timeMillis: Long) {
    // Being clickable makes the cover take touches instead of passing them to the ad underneath.
    cover.isClickable = true
    parent.addView(cover, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    // The delay is capped at Int.MAX_VALUE because the scheduler takes an Int. For example, 3000L
    // stays 3000.
    Async.scheduleTaskOnUiThread(timeMillis.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()) {
      parent.removeView(cover)
    }
  }
}
