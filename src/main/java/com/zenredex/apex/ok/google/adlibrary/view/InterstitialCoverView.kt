/*
 * A bare View that gets a colored background only when AdFlow.ENABLE_TEST is set; otherwise it
 * sets no background of its own.
 */
package com.zenredex.apex.ok.google.adlibrary.view

import android.content.Context
import android.view.View
import com.zenredex.apex.ok.google.adlibrary.R
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow

class InterstitialCoverView(context: Context) : View(context) {
    init {
        if (AdFlow.ENABLE_TEST) {
            setBackgroundColor(context.resources.getColor(R.color.color_FFFC757C))
        }
    }
}
