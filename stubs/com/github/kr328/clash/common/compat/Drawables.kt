// Stand-in for Clash for Android's common.compat drawable helper: the app icon's foreground layer.
package com.github.kr328.clash.common.compat

import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable

fun Drawable.foreground(): Drawable =
    (this as? AdaptiveIconDrawable)?.foreground ?: this
