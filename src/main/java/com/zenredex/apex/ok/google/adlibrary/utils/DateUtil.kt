/*
 * Formats epoch milliseconds as local date and time text, using a new SimpleDateFormat on each
 * call so no formatter state is shared.
 */
package com.zenredex.apex.ok.google.adlibrary.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
  /**
   * 毫秒时间格式化为 yyyy-MM-dd HH:mm:ss，失败时为null
   */
  fun formatMsTimeYYMMddHHmmss(ms: Long): String? {
    return try {
      // Uses the device time zone. For example, 0 gives 1970-01-01 00:00:00 only on a device set
      // to UTC.
      SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(ms))
    } catch (e: Exception) {
      null
    }
  }
}
