// Stand-in for the Anko helpers the app calls (org.jetbrains.anko:anko-commons, not served here):
// startActivity<T>(extras), TextView.setTextResource, Context.windowManager.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

fun TextView.setTextResource(textResource: Int) = setText(textResource)

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager
