/*
 * Shows a web page inside the app under a title bar with a back button. main() reads the title,
 * URL and type from the launching intent, sets the layout, then calls initView(), which wires the
 * back row, sets the title, configures the WebView and only then loads the URL. The WebViewClient
 * keeps every link inside this WebView, shows the progress bar when a page starts, hides it when
 * the page finishes, and logs load errors. The layout must be set before initView() runs, because
 * every view is looked up with findViewById.
 */
package pkg.com.master.ae.safevpn.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.orhanobut.logger.Logger
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.utils.throttleClicks

class VmWebActivity : VmBaseActivity() {

    /**
     * Taken from the intent in main(). It is TYPE_OTHER when the extra is absent.
     */
    var type = 0
    /**
     * lateinit, so it is only valid after main() has set it. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var title: String
    lateinit var contentUrl: String

    companion object {
        const val TITLE = "title"
        const val CONTENT_URL = "content_url"
        const val TYPE_OTHER = 0
        const val TYPE_FEEDBACK = 1
        const val TYPE = "type"
    }

    override suspend fun main() {
        setContentView(R.layout.activity_web)
        // getStringExtra returns null for a missing extra, and Kotlin's toString() on null yields
        // the text "null". A missing title therefore shows as that word rather than as nothing.
        title = intent.getStringExtra(TITLE).toString()
        contentUrl = intent.getStringExtra(CONTENT_URL).toString()
        type = intent.getIntExtra(TYPE, TYPE_OTHER)
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun initView() {
        findViewById<RelativeLayout>(R.id.rlStart).throttleClicks {
            finish()
        }
        findViewById<TextView>(R.id.tvTitle).apply {
            text = title
        }
        // Settings and clients must be in place before loadUrl(), so that the first page already
        // uses them.
        initWebView()
        loadUrl()
    }

    fun loadUrl() {
        findViewById<WebView>(R.id.webView).loadUrl(contentUrl)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initWebView() {
        // A transparent colour plus zero alpha lets whatever is behind the WebView in the layout
        // show through until the page paints.
        findViewById<WebView>(R.id.webView).setBackgroundColor(Color.TRANSPARENT)
        findViewById<WebView>(R.id.webView).background.alpha = 0
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages will not load HTTP subresources. The setter exists only from API 21,
            // hence the version check.
            findViewById<WebView>(R.id.webView).settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        findViewById<WebView>(R.id.webView).settings.apply {
            javaScriptEnabled = true//允许使用js
            // Overview mode together with a wide viewport scales the page to fit the screen width.
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(true)
            loadWithOverviewMode = true
            javaScriptCanOpenWindowsAutomatically = true
        }
        // The received page title is dropped, so the bar keeps the title passed in the intent.
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
            }
        }

        //设置不用系统浏览器打开,直接显示在当前Web界面
        findViewById<WebView>(R.id.webView).webViewClient =
            object : WebViewClient() {
                var mLoadError = false
                // Both overloads forward to overrideUrlLoading(). This newer form passes the
                // request URL, which is null when the request is null.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest?
                ): Boolean {
                    return overrideUrlLoading(view, request?.url?.toString())
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                    return overrideUrlLoading(view, url)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    Logger.t(TAG).d("onPageFinished url:$url")
                    super.onPageFinished(view, url)
                    // Paired with onPageStarted(): the bar stays visible from each page start
                    // until that page finishes.
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    Logger.t(TAG).d("onPageStarted url:$url")
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    mLoadError = false
                    super.onPageStarted(view, url, favicon)
                }

                // Error callback with a WebResourceError, available from API 23. The older
                // overload below covers earlier versions, and both only log through error().
                @TargetApi(Build.VERSION_CODES.M)
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    error(error?.errorCode, error?.description, request?.url?.toString())
                    super.onReceivedError(view, request, error)
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    error(errorCode, description, failingUrl)
                    super.onReceivedError(view, errorCode, description, failingUrl)
                }

                fun error(code: Int?, desc: CharSequence?, url: String?) {
                    Logger.t(TAG).e("url:$url load failed code=$code description=$desc")
                }

                // Returning false lets the WebView load the URL itself instead of passing it to
                // another app, so navigation stays on this screen.
                fun overrideUrlLoading(view: WebView?, url: String?): Boolean {
                    Logger.t(TAG).d("override loading")
                    return false
                }


            }
    }
}
