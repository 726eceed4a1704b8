/*
 * Collects unrelated helpers: screen size and density conversion, drawable to bitmap, opening
 * URLs, keyboard detection, editing URI queries and a device identifier hash. It also covers
 * Base64 and MD5 helpers, date formatting, network type, DNS lookups, checking for running
 * services and JSON-to-YAML conversion. The helpers share no state; each works on its receiver or
 * arguments and on platform services taken from the given Context.
 */
package pkg.com.master.ae.safevpn.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.ConnectivityManager.TYPE_ETHERNET
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_WIFI
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.EditText

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmap

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper
import com.google.firebase.analytics.FirebaseAnalytics

import java.net.InetAddress
import java.net.UnknownHostException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.jetbrains.anko.windowManager

import pkg.com.master.ae.safevpn.VmApplication

/**
 * Converts dp to pixels at the current display density and truncates toward zero, e.g. 10 dp at
 * density 2.75 gives 27.5, which becomes 27.
 */
fun dp2px(context: Context, value: Float): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
            context.resources.displayMetrics).toInt()
}

/**
 * Measures through defaultDisplay.getMetrics, which can leave out system decoration such as the
 * navigation bar, unlike the getRealSize call in getScreen.
 */
val Context.screenWidthPixel: Int
    get() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }

val Context.screenHeightPixels: Int
    get() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        return dm.heightPixels
    }

fun FirebaseAnalytics.logEvent(key: String) {
    // Logs the event with no parameters.
    this.logEvent(key, null)
}

fun Context.getBitmapFromVectorDrawable(drawableId: Int): Bitmap {
    val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    // If the resource yields no drawable, the 1x1 ARGB_8888 bitmap is returned instead of
    // throwing.
    var drawable = AppCompatResources.getDrawable(this, drawableId) ?: return bitmap

    // Before Lollipop the drawable is wrapped and mutated so it has its own state and changes do
    // not leak to other users of the same resource.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        drawable = DrawableCompat.wrap(drawable).mutate()
    }
    // toBitmap renders the drawable at its intrinsic size.
    return drawable.toBitmap()
}

fun Context.openWebBrowser(url: String) {
    // Invalid URLs are ignored without any feedback and no activity is started.
    if (!URLUtil.isValidUrl(url)) return
    val intent = Intent()
    intent.action = "android.intent.action.VIEW"
    val content_url = Uri.parse(url)
    intent.data = content_url
    // The intent has no FLAG_ACTIVITY_NEW_TASK, so the receiver should be an Activity; if no app
    // can show the URL, startActivity throws ActivityNotFoundException.
    startActivity(intent)
}

fun Activity.gotoWebBuy(url: String){
    val uri = Uri.parse(url)
    // A missing showType parameter means the in-app web view; any other value opens the external
    // browser.
    val showType = uri.getQueryParameter("showType") ?: "webview"
    if (showType == "webview") {
        openBuyWebView(url)
    } else {
        openWebBrowser(url)
    }
}

fun Activity.openBuyWebView(url: String){
}

/**
 * callback(true) fires on every layout pass while the keyboard stays above the threshold, but
 * callback(false) fires only once per close.
 */
inline fun View.setOnKeyboardOpenOrClose(crossinline callback: (Boolean) -> Unit) {
    // Both flags belong to this call and are captured by the listener, so each view tracks its own
    // keyboard state; the listener is never removed.
    var isKeyboardShowing = false
    var hasClosed = false
    this.viewTreeObserver.addOnGlobalLayoutListener {
        val r = Rect()
        getWindowVisibleDisplayFrame(r)
        // The root view's height serves as the screen height in the threshold below.
        val screenHeight = rootView.height
        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        val deviation = (screenHeight - r.bottom)
        // 0.387 * 0.667 is about 0.258, so with a 2000 px root view the gap must exceed about 516
        // px.
        if (deviation > screenHeight * 0.387 * 0.667) { // 大于一定比例（经验值）才认为键盘被打开
            callback(true)
            isKeyboardShowing = true
            hasClosed = false
        } else if (isKeyboardShowing && !hasClosed) {
            hasClosed = true
            callback(false)
        }
    }
}

fun EditText.setSelectionToEnd() {
    // Moves the caret after the last character, then asks for focus.
    setSelection(text.length)
    requestFocus()
}

// Remove a specific query param from a URI
fun Uri.removeQueryParam(key: String): Uri {
    // buildUpon keeps the scheme, authority, path and fragment; only the query is cleared and
    // rebuilt.
    val newUri = buildUpon()
            .clearQuery()
    // Every parameter except key is re-added; the fragment is handled separately below.
    for (paramKey in queryParameterNames.filter { it != key }) {
        // queryParameterNames keeps first-appearance order and adds each key's values together,
        // e.g. "a=1&b=2&a=3" without key becomes "a=1&a=3&b=2"; appendQueryParameter encodes the
        // values again.
        getQueryParameters(paramKey).forEach { newUri.appendQueryParameter(paramKey, it) }
    }
    val oldFragment = fragment
    val newFragment: Uri? = if (oldFragment == null) {
        null
    } else {
        // The fragment is parsed as its own URI and stripped recursively, so "#/page?key=1&x=2"
        // also loses key.
        Uri.parse(oldFragment)
    }
    if (newFragment != null) {
        val strippedFragment = newFragment.removeQueryParam(key)
        // The stripped fragment replaces the original one, in its encoded form.
        newUri.encodedFragment(strippedFragment.toString())
    }
    return newUri.build()
}

/**
 * Combines the serial part, one digit per Build field and ANDROID_ID into one string, and returns
 * its MD5 as 32 lowercase hex characters.
 */
@SuppressLint("HardwareIds")
fun Context.getUUid(): String {
    // ANDROID_ID may be null, in which case the string template below inserts "null".
    var uid: String? = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    val serialNo: String = try {
        // SERIAL is read reflectively, and any failure falls back to the literal "serial".
        Build::class.java.getField("SERIAL").get(null).toString()
    } catch (ignored: Exception) {
        "serial"
    }
    // Each Build field adds only one digit (its length mod 10), so this is serialNo, then "93",
    // then 13 digits.
    val serial = serialNo + "93" + Build.HOST.length % 10 + Build.ID.length % 10 + Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10 + Build.TAGS.length % 10 + Build.TYPE.length % 10 + Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 + Build.DISPLAY.length % 10 + Build.USER.length % 10

    // ANDROID_ID is appended after the serial part before hashing.
    uid = "$serial$uid"

    var md5: String? = null
    try {
        val instance = MessageDigest.getInstance("MD5")
        instance.update(uid.toByteArray(), 0, uid.length)
        val m = instance.digest()
        val sb = StringBuilder()

        for (aM in m) {
            // The mask maps a signed byte to 0..255, and the padding keeps each byte at two hex
            // characters, giving 32 characters in total.
            val value = aM.toInt() and 255
            if (value <= 15) {
                sb.append("0")
            }
            sb.append(Integer.toHexString(value))
        }
        md5 = sb.toString().lowercase()

    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }

    // An empty string is returned when MD5 is unavailable.
    return md5 ?: ""
}

/**
 * Adapts a lambda into a BroadcastReceiver, passing on the receiving context and the intent
 * unchanged.
 */
fun broadcastReceiver(callback: (context: Context, intent: Intent) -> Unit): BroadcastReceiver {

    return object : BroadcastReceiver() {
        override fun onReceive(receivecontext: Context, intent: Intent) {
            callback(receivecontext, intent)
        }
    }
}

fun String.decodeBase64(): String {
    // Uses the explicitly imported android.util.Base64, not the Base64 object in this package;
    // malformed input throws IllegalArgumentException.
    val decoded = Base64.decode(this, Base64.DEFAULT)
    return String(decoded, Charsets.UTF_8)
}

/**
 * Always formats in UTC, whatever the device time zone, e.g. 3_600_000L with "HH:mm" gives
 * "01:00".
 */
fun Long.longTimeMillisToFormatString(format: String): String {
    val timeStr = Date(this)
    // The pattern is read with the device's default locale, which sets the month and day names.
    val simpleDateFormat = SimpleDateFormat(format)
    simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
    return simpleDateFormat.format(timeStr)
}


/**
 * Keeps apps that request INTERNET, excluding this app itself; packages with no requested
 * permissions are dropped.
 */
fun PackageManager.getNeedProxyPackage(): MutableList<PackageInfo> {

    // GET_PERMISSIONS fills requestedPermissions, which the filter below needs; on recent Android
    // versions only packages visible to this app are listed.
    val packackeList = getInstalledPackages(PackageManager.GET_PERMISSIONS)

    val needProxyList = packackeList.filter {
        // The package name comes from VmApplication.app, so this app never appears in its own
        // list.
        it.packageName != VmApplication.app.getPackageName()
                && it.requestedPermissions?.contains(Manifest.permission.INTERNET) ?: false
    }

    return needProxyList.toMutableList()
}

fun Context.getCountryCode(): String {
    // Uses the configuration's primary locale; country is an empty string when that locale names
    // no region.
    val locale = resources.configuration.locale
    return locale.country
}

fun Context.getScreen(): String {
    val windowManager: WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val point = Point()
    // getRealSize includes the system bars, e.g. "1080x2400" for such a panel in portrait.
    windowManager.defaultDisplay.getRealSize(point)
    return "${point.x}x${point.y}"
}

fun Context.getConnectedType(): String {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
    // With no active network, or one that is not available, the result is "none".
    val isConnected: Boolean = activeNetwork?.isAvailable ?: false
    return if (isConnected)
        // Any other type, such as a VPN or Bluetooth network, is reported as "other".
        when (activeNetwork?.type) {
            TYPE_WIFI -> "wifi"
            TYPE_ETHERNET -> "ethernet"
            TYPE_MOBILE -> "mobile"
            else -> "other"
        }
    else "none"
}

/**
 * 获取该域名解析后的ip地址
 */
fun String.parseHostGetIPAddress(): Array<String>? {
    try {
        // This may make a blocking DNS query, so it must not run on the main thread; an IP literal
        // is returned as is, without a lookup.
        val allByName = InetAddress.getAllByName(this)
        // Both an empty lookup and an unknown host return null.
        if (allByName.isEmpty()) return null
        val hostAddressAry = arrayOfNulls<String>(allByName.size)
        for (i in allByName.indices) {
            hostAddressAry[i] = allByName[i].hostAddress
        }
        // Every slot has just been filled, which makes the cast to a non-null array hold.
        return hostAddressAry as Array<String>
    } catch (e: UnknownHostException) {
        e.printStackTrace()
    }
    return null
}

/**
 * 是否合法IPV4地址
 */
public fun String.isIp(): Boolean {
    // An empty string is rejected before the Patterns.IP_ADDRESS match.
    if (this.isEmpty()) return false
    return Patterns.IP_ADDRESS.matcher(this).matches()
}

/**
 * Date treats the receiver as epoch milliseconds in the device default time zone; an invalid
 * pattern returns "".
 */
public fun Long.secondToTimeFormat(format: String = "HH:mm:ss"): String {
    var startSTr = ""

    val sdf: SimpleDateFormat?
    try {
        sdf = SimpleDateFormat(format)
        // e.g. 0L with the default pattern gives "08:00:00" on a device set to UTC+8.
        startSTr = sdf.format(Date(this))
    } catch (e: NullPointerException) {
        e.printStackTrace()
    } catch (e1: IllegalArgumentException) {
        e1.printStackTrace()
    }
    return startSTr
}
/**
 * 延时执行一段代码
// delayMillis 延时 毫秒数
*/
public fun postDelay(callBack: () -> Unit, delayMillis: Long) : Boolean? {
    // Returns null without posting when the current thread has no Looper; otherwise it returns the
    // postDelayed result.
    val myLooper = Looper.myLooper() ?: return null
    // The callback runs later on the caller's own Looper thread; postDelayed returns false if that
    // Looper is quitting.
    return Handler(myLooper).postDelayed({callBack()}, delayMillis)
}

/**
 * 检查服务是否再在切运行
 * @param className 服务的全路径名：例如：com.xxx.xxx.service.MyService
 */
fun Context.isServiceRunning(className: String): Boolean {
    // An empty name returns false without querying ActivityManager.
    if (className.isEmpty()) {
        return false
    }
    val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // On recent Android versions this lists only the caller's own services, so className should
    // name one of this app's services.
    val serviceList = am.getRunningServices(Int.MAX_VALUE)
    if (serviceList.isEmpty()) {
        return false
    }
    // The full class name must match exactly; a simple name never matches.
    val runningService = serviceList.find { it.service.className == className }
    val isRunning = if (runningService == null) {false} else {
        runningService!!.service.className
        true
    }
    return isRunning
}
/**
 * MD5加密
 */
public fun getMD5(message: String, bool: Boolean): String? {

    var hash = ""


    try {

        // Create MD5 Hash

        var digest = java.security.MessageDigest

                .getInstance("MD5")
        // toByteArray uses UTF-8, so "abc" hashes to 900150983cd24fb0d6963f7d28e17f72 when bool is
        // false.
        digest.update(message.toByteArray())
        var messageDigest = digest.digest()

        // bool selects uppercase hex; on any exception an empty string is returned.
        return bytesToHex(messageDigest, bool) //hex

    } catch (exception: Exception) {

        exception.printStackTrace()

    }
    return hash
}

/**
 * Writes two hex digits per byte: the bytes 0x0A and 0xFF give "0aff", or "0AFF" when bool is
 * true.
 */
public fun bytesToHex(bytes: ByteArray, bool: Boolean): String? {
    val buffer = StringBuffer()
    for (b in bytes) {
        var integer = b.toInt()
        // Adding 256 maps negative bytes into 0..255, e.g. -1 becomes 255, which is written "ff".
        if (integer < 0) integer += 256
        // Values below 16 get a leading zero, so every byte stays two characters long.
        if (integer < 16) buffer.append("0")
        buffer.append(Integer.toHexString(integer))
    }
    if (bool) {
        return buffer.toString().uppercase()
    }
    return buffer.toString().lowercase()
}

public fun String.asYaml(): String? {
    // The input is parsed as JSON into a tree and written back as YAML; malformed input throws
    // from readTree.
    val obj = ObjectMapper().readTree(this)
    // YAMLMapper starts its output with a "---" marker, e.g. {"a":1} becomes "---\na: 1\n".
    return YAMLMapper().writeValueAsString(obj)
}
