/*
 * Reads and writes long values in one private SharedPreferences file.
 */
package com.zenredex.apex.ok.google.adlibrary.utils

import android.content.Context

/**
 * 广告库本地存储(SharedPreferences)
 */
object LocalStorageUtil {
  private const val FILE_NAME = "lol_ads"

  fun getLong(ctx: Context, key: String, def: Long): Long {
    return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getLong(key, def)
  }

  fun setLong(ctx: Context, key: String, value: Long) {
    // apply saves to disk in the background. A read right after already sees the new value in
    // memory, although it may not be on disk yet.
    ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply()
  }
}
