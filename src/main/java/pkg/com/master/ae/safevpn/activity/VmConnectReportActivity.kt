/*
 * Builds the connection report screen from the launching intent. main reads the result type and
 * remaining time, may show a cached interstitial, inflates the layout and hands off to initView.
 * initView fills the status block from the current Clash proxy group selection and, for types 1
 * and 2, starts a one-second countdown that closes the screen when it ends. Star taps lead to
 * feedback or the Play Store, and a native ad is loaded into frame_ad. timeLeft must be set before
 * initView, because the timer is created while timeLeft is still 0.
 */
package pkg.com.master.ae.safevpn.activity

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.zenredex.apex.ok.google.adlibrary.base.listener.AdLoadListener
import com.zenredex.apex.ok.google.adlibrary.base.listener.AdShowListener
import com.zenredex.apex.ok.google.adlibrary.base.listener.LolLoadError
import com.zenredex.apex.ok.google.adlibrary.base.listener.LolShowError
import com.zenredex.apex.ok.google.adlibrary.inner.LOLAdsInnerDispatcher
import com.zenredex.apex.ok.google.adlibrary.inner.base.AdInnerLoadAdapter
import com.zenredex.apex.ok.google.adlibrary.inner.base.AdInnerShowAdapter

import kotlinx.coroutines.sync.Semaphore

import org.jetbrains.anko.startActivity

import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.ads.LolAdWrapper
import pkg.com.master.ae.safevpn.clash.util.withClash
import pkg.com.master.ae.safevpn.utils.MyCountDownTimer
import pkg.com.master.ae.safevpn.utils.getMillisToHours
import pkg.com.master.ae.safevpn.utils.getMillisToMinutes
import pkg.com.master.ae.safevpn.utils.getMillisToSeconds
import pkg.com.master.ae.safevpn.utils.openGooglePlayStore
import pkg.com.master.ae.safevpn.utils.throttleClicks

class VmConnectReportActivity : VmBaseActivity() {

    /**
     * Clears three shared navigation flags in uiStore; main calls it last, after the views, timer
     * and ads are set up.
     */
    fun resetJumpFlags() {
        uiStore.isNavigationPerformed = false
        uiStore.isAdClosed = false
        uiStore.isAnimationFinished = false
    }
    override suspend fun main() {
        // A missing extra gives -1, which falls into initView's else branch and closes the screen.
        val type = intent.getIntExtra(RESULT_TYPE, -1)
        timeLeft = intent.getLongExtra(RESULT_CONNECTION_COUNTDOWN_TIME, 0)
        // Runs before setContentView; only type 3 shows anything here.
        showAD(type)
        setContentView(R.layout.activity_result)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.connect_report)
        findViewById<RelativeLayout>(R.id.rlStart).throttleClicks {
           finish()
        }
        initView(type)
         loadAD()
        loadAdShowNativeAd()
        resetJumpFlags()

    }
    /**
     * Types 1 and 2 draw the connected state with a countdown, type 3 draws the disconnected
     * state, and any other value finishes the activity. The star and button listeners are still
     * attached after that finish() call.
     */
    suspend fun initView(type: Int) {
         val nodeName = getProfileName()
        when (type){
            1,2 ->{
                updateUi(true,nodeName)
                findViewById<LinearLayout>(R.id.countdown_time_layout).visibility = View.VISIBLE
                // The timer was built with timeLeft at its initial 0, so the real duration is set
                // here before start.
                countDownTimer.setMillisInFuture(timeLeft)
                countDownTimer.start()
            }
            3 ->{
                updateUi(false,nodeName)
            }
            else -> finish()
        }
       // Stars 1 to 3 open feedback and close this screen; stars 4 and 5 open the Play Store and
       // leave it open.
       findViewById<ImageView>(R.id.star_l1).throttleClicks {
            startActivity<VmFeedbackActivity>()
            finish()
        }
        findViewById<ImageView>(R.id.star_l2).throttleClicks {
            startActivity<VmFeedbackActivity>()
            finish()
        }
        findViewById<ImageView>(R.id.star_l3).throttleClicks {
            startActivity<VmFeedbackActivity>()
            finish()
        }
        findViewById<ImageView>(R.id.star_l4).throttleClicks {
            openGooglePlayStore(this)
        }
        findViewById<ImageView>(R.id.star_l5).throttleClicks {
            openGooglePlayStore(this)
        }
        // Returns RESULT_OK to the caller with an explicit VmHomeActivity intent as the result
        // data, then closes.
        findViewById<RelativeLayout>(R.id.result_add_hour2_btn).throttleClicks {
            val intent = Intent(this, VmHomeActivity::class.java)
            setResult(RESULT_OK, intent)
            finish()
        }
    }
    var timeLeft: Long = 0
    /**
     * Ticks every 1000 ms. Each tick splits the remaining milliseconds into hour, minute and
     * second text through the utils helpers.
     */
    private val countDownTimer = object : MyCountDownTimer(timeLeft, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            val hourString = getMillisToHours(millisUntilFinished)
            val minuteString = getMillisToMinutes(millisUntilFinished)
            val secondString = getMillisToSeconds(millisUntilFinished)

            findViewById<TextView>(R.id.result_hourTv).text = hourString
            findViewById<TextView>(R.id.result_minuteTv).text = minuteString
            findViewById<TextView>(R.id.result_secondTv).text = secondString
        }
        // When the countdown reaches zero, the report closes itself.
        override fun onFinish() {
            finish()
        }
    }

    /**
     * Splits the node name at its first hyphen and fills the status views. For example,
     * "US-New-York" gives country "US", and the region "-New-York" loses every hyphen to become
     * "NewYork". A name without a hyphen fills both fields. An empty name returns early and leaves
     * the layout defaults.
     */
    fun updateUi(connected: Boolean,nodeName: String) {
        if (nodeName.isEmpty()) {
            return
        }
        val country: String
        val region: String
        if (nodeName.contains("-")) {
            country = nodeName.substring(0, nodeName.indexOf("-"))
            region = nodeName.substring(nodeName.indexOf("-")).replace("-", "")
        } else {
            country = nodeName
            region = nodeName
        }

        if (connected) {
            findViewById<TextView>(R.id.statusTv).text = getString(R.string.connected)
            findViewById<TextView>(R.id.statusTv).setTextColor(Color.parseColor("#26B8B9"))
            findViewById<ImageView>(R.id.resultBg).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.resultStatusBg).setImageResource(R.drawable.result_success_icon)
            findViewById<TextView>(R.id.countryTv).text = country
            findViewById<TextView>(R.id.regionTv).text = region
            findViewById<TextView>(R.id.regionTv).setTextColor(Color.parseColor("#26B8B9"))
            // The connected case remembers the name so getProfileName can fall back to it when no
            // groups exist; the disconnected case clears it.
            uiStore.resultNodeName = nodeName
        } else {
            findViewById<TextView>(R.id.statusTv).text = getString(R.string.disconnected)
            findViewById<TextView>(R.id.statusTv).setTextColor(Color.parseColor("#999999"))
            findViewById<ImageView>(R.id.resultBg).visibility = View.GONE
            findViewById<ImageView>(R.id.resultStatusBg).setImageResource(R.drawable.result_fail_icon)
            findViewById<TextView>(R.id.countryTv).text = country
            findViewById<TextView>(R.id.regionTv).text = region
            findViewById<TextView>(R.id.regionTv).setTextColor(Color.parseColor("#999999"))
            uiStore.resultNodeName = ""
        }
    }

    /**
     * Asks Clash for proxy group names. With none, it returns the last stored result name, which
     * may be empty. Otherwise it returns the current selection (now) of the first group, sorted by
     * uiStore.proxySort.
     */
    suspend fun getProfileName(): String {
        val groupNames = withClash {
            queryProxyGroupNames(false)
        }
        if (groupNames.isEmpty()) {
            return uiStore.resultNodeName
        }
        val semaphore = Semaphore(10)
        semaphore.acquire()
        try {

            val group = withClash {
                queryProxyGroup(groupNames[0], uiStore.proxySort)
            }
            // The finally block still runs after this return, so the permit is released.
            return group.now
        } finally {
            semaphore.release()
        }

    }

    fun showAD(type: Int) {
        when(type){
            3 ->{
                LolAdWrapper.shared.showAdIfCached (this, "inst_into_select_servers")
            }
        }
    }
    /**
     * Preloads the two interstitial placements only when nothing is cached for them, so a later
     * showAdIfCached can find them.
     */
    fun loadAD() {
        if (!LolAdWrapper.shared.hasCache("inst_connect")) {
            LolAdWrapper.shared.loadAd(this, "inst_connect")
        }
        if (!LolAdWrapper.shared.hasCache("inst_into_select_servers")) {
            LolAdWrapper.shared.loadAd(this, "inst_into_select_servers")
        }
    }
    /**
     * Builds a native ad for the "native_result" place, with separate layouts for the AdMob and
     * MAX sources. The listeners ignore every event, and loadAd2Show places the ad in frame_ad.
     */
    fun loadAdShowNativeAd() {
        val lolAdsInnerDispatcher = LOLAdsInnerDispatcher(this, object : AdInnerLoadAdapter() {
            override fun getAdmobLayoutResId(): Int {
                return R.layout.layout_admob_result
            }

            override fun getMaxLayoutResId(): Int {
                return R.layout.layout_max_result
            }

            override fun getPlace(): String {
                return "native_result"
            }
        })
        lolAdsInnerDispatcher.addAdLoadListener(object : AdLoadListener {
            override fun onAdLoadFailed(error: LolLoadError?) {
            }

            override fun onAdLoaded() {
            }
        })
        lolAdsInnerDispatcher.addAdShowListener(object : AdShowListener {
            override fun onAdClicked() {
            }

            override fun onAdClosed() {
            }

            override fun onAdRewarded() {
            }

            override fun onAdShowFailed(error: LolShowError?) {
            }

            override fun onAdShown() {
            }

            override fun onAfterClickClosed() {
            }

            override fun onDelayClosed() {
            }
        })
        lolAdsInnerDispatcher.loadAd2Show(object : AdInnerShowAdapter() {
            override fun getAdContainer(): FrameLayout {
                return findViewById<FrameLayout>(R.id.frame_ad)
            }

        })
    }
    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown so no further ticks or finish() calls reach this destroyed
        // activity.
        countDownTimer.cancel()
    }

    /**
     * Intent extra keys; main reads only RESULT_TYPE and RESULT_CONNECTION_COUNTDOWN_TIME.
     */
    companion object {
        const val RESULT_TYPE = "vm_connect_report_activity_type"
        const val RESULT_CONNECTION_COUNTDOWN_TIME = "result_connection_countdown_time"
        const val RESULT_PING_TEST_MILLISECOND = "vm_connect_report_activity_pingTestMillisecond"
        const val RESULT_NODE_NAME = "vm_connect_report_activity_node_name"
        const val RESULT_PATCH_SELECTOR = "vm_connect_report_activity_patch_selector"
        const val RESULT_RANDOM_UUID = "vm_connect_report_activity_random_uuid"
    }
}
