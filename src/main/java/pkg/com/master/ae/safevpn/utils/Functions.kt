package pkg.com.master.ae.safevpn.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Process
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.widget.beforeTextChangeEvents
import com.jakewharton.rxbinding4.widget.editorActions

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KClass

import pkg.com.master.ae.safevpn.VmApplication

val ZH_HANT = arrayOf("tw", "hk", "mo", "hant", "cht")

val ZH_HANS = arrayOf("cn", "hans", "chs", "sg")

fun languageTAG(): String {
    val language = Locale.getDefault().toLanguageTag().lowercase(Locale.ENGLISH)
    // Codes match as substrings of the lowercased tag and Traditional is tested first, so
    // zh-hant-cn, which also holds cn, maps to zh-Hant-TW; any tag matching neither list gives
    // en-US.
    if (language.startsWith("zh-")
        && ZH_HANT.any { language.contains(it) }
    ) {
        return "zh-Hant-TW"
    }
    if (language.startsWith("zh-")
        && ZH_HANS.any { language.contains(it) }
    ) {
        return "zh-Hans-CN"
    }
    return "en-US"
}

fun String.toUnicode(): String {
    if (isEmpty()) {
        return this
    }
    if (all { it.code in 0x1F..0x7F }) {
        return this
    }
    val builder = StringBuilder()
    forEach { c ->
        builder.append("\\u")
        val hi = Integer.toHexString(c.code.ushr(8))
        if (hi.length == 1) {
            builder.append('0')
        }
        builder.append(hi)
        val lo = Integer.toHexString(c.code and 0xFF)
        if (lo.length == 1) {
            builder.append('0')
        }
        builder.append(lo)
    }
    return builder.toString()
}

fun Context.generateAvoidFontScaleResources(oldResources: Resources): Resources {
    val configuration = oldResources.configuration
    // At scale 1 the input comes back unchanged; otherwise the resources come from a context built
    // with scale 1.
    if (configuration.fontScale != 1f) {
        // 将字体大小缩放比设为 1
        configuration.fontScale = 1f
        val defaultDisplayMetrics = oldResources.displayMetrics
        // 字体大小缩放比为 scaledDensity / density，
        // 所以此时也需要将 scaledDensity 设置为 density
        defaultDisplayMetrics.scaledDensity =
            defaultDisplayMetrics.density
        return createConfigurationContext(configuration).resources
    }
    return oldResources
}


inline fun EditText.bindHintView(view: View) {
    beforeTextChangeEvents()
        .subscribe {
            // This fires before the edit, so length - count + after is the new length: deleting
            // the sole character of a gives 1 - 1 + 0 = 0 and shows the hint.
            view.visibility = if (it.text.length - it.count + it.after <= 0) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }
}

inline fun EditText.editorAction(action: Int, intercept: Boolean, crossinline block: () -> Unit) {
    editorActions {
        // Only the matching action runs block and reports intercept as consumed; other actions
        // return false, so the field's default handling still runs.
        return@editorActions if (it == action) {
            block()
            intercept
        } else {
            false
        }
    }.subscribe()
}

fun View.throttleClicks(
    time: Long = 1000,
    block: () -> Unit,
) {
    // With 1000 ms, taps at 0, 400 and 1200 ms run block at 0 and at 1200.
    clicks()
        .throttleFirst(time, TimeUnit.MILLISECONDS)
        .subscribe { block() }
}

fun EditText.setEditorPasswordVisibility(
    clickView: View,
    viewVisibility: View,
    viewInvisibility: View
) {
    clickView.throttleClicks(500) {
        // The current state is read from viewInvisibility; the 500 ms throttle stops a double tap
        // from toggling twice.
        if (viewInvisibility.visibility == View.VISIBLE) {
            viewVisibility.visibility = View.VISIBLE
            viewInvisibility.visibility = View.GONE
            transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            viewVisibility.visibility = View.GONE
            viewInvisibility.visibility = View.VISIBLE
            transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
    }
}

inline fun getProcessName(context: Context): String? {
    val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Returns null when the list is unavailable or when no entry has this process's pid.
    val processes = mActivityManager.runningAppProcesses ?: return null
    for (process in processes) {
        if (process.pid == Process.myPid()) {
            process.processName?.let {
                return it
            }
        }
    }
    return null
}

inline fun Job.runOnCanceled(
    context: CoroutineContext = EmptyCoroutineContext,
    scope: CoroutineScope,
    crossinline handler: suspend Job.() -> Unit
) {
    // 等待任务结束，若任务被取消则执行 handler
    scope.launch(context) {
        join()
        // isCancelled is also true for a job that failed with an exception, so handler runs then
        // too, with the watched job as its receiver.
        if (isCancelled) {
            handler()
        }
    }
}

inline fun <reified I: Any, reified O: Any> I.convert(): O {
    val json = Gson().toJson(this)
    return Gson().fromJson<O>(json, object : TypeToken<O>() {}.type)
}

val KClass<*>.intent: Intent
    get() = Intent(VmApplication.app, java)

inline fun <T: Any> T.serializeToMap(): Map<String, Any> {
    val json = Gson().toJson(this)
    // Gson reads JSON numbers into Any as Double, so an Int field of 3 comes back as 3.0.
    return Gson().fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
}

inline fun <T: Any> T.serializeToMapString(): Map<String, String> {
    val json = Gson().toJson(this)
    return Gson().fromJson(json, object : TypeToken<Map<String, String>>() {}.type)
}

inline fun <reified T: Any> Map<String, Any>.toDataClass(): T {
    val json = Gson().toJson(this)
    return Gson().fromJson<T>(json, object : TypeToken<T>() {}.type)
}
