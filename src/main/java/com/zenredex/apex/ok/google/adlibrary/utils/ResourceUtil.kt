/*
 * Looks up strings, colors, drawables, string arrays and dimensions through one shared context.
 * Plain format strings can also be filled without any context.
 */
package com.zenredex.apex.ok.google.adlibrary.utils

import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import com.zenredex.apex.ok.google.adlibrary.manager.LoLAdsManager

/**
 * Every lookup goes through LoLAdsManager.getInstance().context, which must be set before any of these
 * methods is called.
 */
object ResourceUtil {

    fun getString(resId: Int): String {
        return LoLAdsManager.getInstance().context.getString(resId)
    }

    fun getString(resId: Int, vararg formatArgs: Any): String {
        return String.format(LoLAdsManager.getInstance().context.getString(resId), *formatArgs)
    }

    /**
     * Does not touch the shared context, so it works even before one is set.
     */
    fun getString(resFormatString: String, vararg formatArgs: Any): String {
        return String.format(resFormatString, *formatArgs)
    }

    /**
     * Uses Resources.getColor without a theme, so themed color attributes are not resolved.
     */
    fun getColor(colorId: Int): Int {
        return LoLAdsManager.getInstance().context.resources.getColor(colorId)
    }

    /**
     * Any failure, including a missing resource, returns null here. The other lookups let
     * Resources.NotFoundException propagate.
     */
    fun getDrawable(drawableId: Int): Drawable? {
        return try {
            AppCompatResources.getDrawable(LoLAdsManager.getInstance().context, drawableId)
        } catch (e: Exception) {
            null
        }
    }

    fun getStringArray(arrayId: Int): Array<String> {
        return LoLAdsManager.getInstance().context.resources.getStringArray(arrayId)
    }

    /**
     * getDimensionPixelSize rounds to whole pixels and never turns a non-zero size into 0.
     */
    fun dimens2Px(id: Int): Int {
        return LoLAdsManager.getInstance().context.resources.getDimensionPixelSize(id)
    }
}
