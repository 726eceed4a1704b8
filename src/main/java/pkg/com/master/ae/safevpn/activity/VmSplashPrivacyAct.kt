/*
 * Shows the privacy terms bundled in the app's assets in a WebView and lets the user accept them.
 * initView wires the agree button, configures the WebView and only then loads the page. The
 * WebViewClient shows the progress bar when a page starts, hides it when it finishes, logs load
 * errors and lets the WebView follow every link itself.
 */
package pkg.com.master.ae.safevpn.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import com.orhanobut.logger.Logger
import org.jetbrains.anko.startActivity
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.utils.throttleClicks

/**
 * 隐私协议页面
 */
class VmSplashPrivacyAct : VmBaseActivity() {

    override suspend fun main() {
        setContentView(R.layout.activity_splash_privacy)
        initView()
    }

    fun initView() {
        // Agreeing stores isAgreePrivacy before opening VmHomeActivity. finish() then takes this
        // page out of the back stack.
        findViewById<AppCompatButton>(R.id.btnAgree).throttleClicks(block = {
            appStore.isAgreePrivacy = true
            startActivity<VmHomeActivity>()
            finish()
        })
        // initWebView runs before loadUrl so that the settings and clients apply to the first page
        // load.
        initWebView()
        loadUrl()
    }

    fun loadUrl() {
        findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/privacy.html")
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initWebView() {
        findViewById<WebView>(R.id.webView).setBackgroundColor(0)// 设置背景色
        findViewById<WebView>(R.id.webView).background.alpha = 0// 设置填充透明度 范围：0-255
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<WebView>(R.id.webView).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        // Wide viewport with overview mode lays the page out at its viewport width and zooms out
        // to fit the screen; zoom support is also turned on.
        findViewById<WebView>(R.id.webView).settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            setUseWideViewPort(true)
            setSupportZoom(true)
            loadWithOverviewMode = true
            setJavaScriptCanOpenWindowsAutomatically(true)
        }
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {

            }
        }
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            private var mLoadError: Boolean = false
            // Newer WebViews call this overload with a request, and older ones call the deprecated
            // String overload below; both pass the URL, or null, to overrideUrlLoading.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest?
            ): Boolean {
                return overrideUrlLoading(view, request?.url?.toString())
            }

            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                return overrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                Logger.t(TAG).d("onPageFinished url:$url")
                super.onPageFinished(view, url)
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }

            // Runs for each page load, so the progress bar reappears on every navigation,
            // including links followed inside the page.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Logger.t(TAG).d("onPageStarted url:$url")
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                mLoadError = false
                super.onPageStarted(view, url, favicon)
            }

            // Called on API 23 and later for the main page and subresources alike, while the
            // deprecated overload below covers older versions. Both only route to error().
            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                error(error?.errorCode, error?.description, request?.url?.toString())
                super.onReceivedError(view, request, error)
            }

            @Suppress("DEPRECATION")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                error(errorCode, description, failingUrl)
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            // Only logs the code and description under TAG; the progress bar and the page are left
            // as they are.
            fun error(code: Int?, desc: CharSequence?, url: String?) {
                Logger.t(TAG).e("url:url load failed code=$code description=$desc")
            }

            // Returning false lets the WebView load every URL itself, so links stay inside this
            // screen.
            fun overrideUrlLoading(view: WebView, url: String?): Boolean {
                Logger.t(TAG).d("override loading")
                return false
            }
        }
    }

}
