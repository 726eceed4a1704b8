/*
 * Runs the VPN home screen. Clicks, ad callbacks and animator milestones are posted as Request
 * values to an unbounded channel. The select loop in onReceive handles them one at a time,
 * together with service Events. A connection goes through these steps in order: connectionRotate,
 * node lookup through the recommend APIs, per-group latency probing in getNodesDelay, selector
 * patching in checkConnection, and service start in startClash. It ends in ConnectionFinish or,
 * through the disconnect animation, in DisConnectionFinish. Flags in uiStore gate the jump to the
 * result screen, and rp1's progress stands for the shown connection state. Two background loops
 * poll the config version and run periodic URL tests.
 */
package pkg.com.master.ae.safevpn.activity

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.Window
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.drawerlayout.widget.DrawerLayout
import com.dinuscxj.progressbar.CircleProgressBar
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.core.model.FetchStatus
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.util.importedDir
import com.zenredex.apex.ok.google.adlibrary.base.listener.AdShowListener
import com.zenredex.apex.ok.google.adlibrary.base.listener.LolShowError
import com.zenredex.apex.ok.google.adlibrary.rewarded.LOLAdsRewardedDispatcher
import java.io.File
import java.net.SocketException
import java.util.UUID
import java.util.concurrent.TimeoutException
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.sync.Semaphore
import org.jetbrains.anko.setTextResource
import org.json.JSONObject
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.VmApplication
import pkg.com.master.ae.safevpn.ads.GoogleMobileAdsConsentManager
import pkg.com.master.ae.safevpn.ads.LolAdWrapper
import pkg.com.master.ae.safevpn.api.LuxCallback
import pkg.com.master.ae.safevpn.api.LuxCommonVpnUtil
import pkg.com.master.ae.safevpn.api.NetworkConnectionChecker
import pkg.com.master.ae.safevpn.api.UploadEventName
import pkg.com.master.ae.safevpn.api.VmHttpUtil
import pkg.com.master.ae.safevpn.clash.store.AppStore
import pkg.com.master.ae.safevpn.clash.util.startClashService
import pkg.com.master.ae.safevpn.clash.util.stopClashService
import pkg.com.master.ae.safevpn.clash.util.withClash
import pkg.com.master.ae.safevpn.clash.util.withProfile
import pkg.com.master.ae.safevpn.dialog.ConnectionFailedDialog
import pkg.com.master.ae.safevpn.dialog.InitializeFailedDialog
import pkg.com.master.ae.safevpn.dialog.withModelProgressBar
import pkg.com.master.ae.safevpn.dialog.ModelProgressBarConfigure
import pkg.com.master.ae.safevpn.model.OptimalBean
import pkg.com.master.ae.safevpn.ui.widget.dialog.DisconnectConfirmDialog
import pkg.com.master.ae.safevpn.utils.desEncrypt
import pkg.com.master.ae.safevpn.utils.MyCountDownTimer
import pkg.com.master.ae.safevpn.utils.SignalStrengthUtil
import pkg.com.master.ae.safevpn.utils.VmAnalysisUtil
import pkg.com.master.ae.safevpn.utils.VmConfigUtil
import pkg.com.master.ae.safevpn.utils.getHour2Time
import pkg.com.master.ae.safevpn.utils.throttleClicks

class VmHomeActivity : VmBaseActivity() {

    /**
     * Profile reported by queryActive, or null when none is active. With null,
     * createConnectionFailedDialog shows the initialization-failure texts and initClashData always
     * reloads the config.
     */
    internal var active: Profile? = null
    /**
     * Unbounded, so a trySend from listeners on any thread never fails for lack of space. The
     * select loop in onReceive drains it, and one tryReceive also drains it when a new connection
     * starts.
     */
    internal val requests = Channel<Request>(Channel.UNLIMITED)
    /**
     * Version-polling job from startTimedTask. startJob launches a new one only when this is null
     * or no longer active.
     */
    private var job: Job? = null

    private lateinit var googleMobileAdsConsentManager: GoogleMobileAdsConsentManager

    /**
     * Each animator is created on first use and kept, so later runs reuse the same instance and
     * its single update listener. animationRun and onDestroy read these fields.
     */
    private var connectionProgressAnimator: ValueAnimator? = null
    private var connectionRotationAnimator: ValueAnimator? = null
    private var disconnectionAnimator: ValueAnimator? = null
    private var enterAnimator: ValueAnimator? = null

    /**
     * Channel name returned by the channel selection screen, which is then copied into
     * uiStore.currentlyNodeName.
     */
    private var resultProfileName: String = ""

    /**
     * Filled in auto mode only, with one bean per probed group in the order of the group list.
     * Each bean is the group's fastest usable node, or a delay -1 placeholder. getNodesDelay
     * clears the list at the start of every attempt.
     */
    internal val optimalList: MutableList<OptimalBean> = mutableListOf()

    // uuid
    internal var randomUUID: String = ""

    /**
     * Every usable node of every probed group in auto mode, meaning a delay above 0 and below
     * 2000. Several IO threads fill it under a lock. It is cleared each attempt and passed to
     * reportConnectedNode.
     */
    internal var allNodeList: MutableList<OptimalBean> = mutableListOf()

    // 异常原因
    private var connectionErrorMessage = ""

    // 广告加载弹窗是否被用户关闭
    var isDialogClose = false

    /**
     * Scope for the version-polling loop. stopJob cancels the whole scope in onDestroy, and
     * anything launched in it afterwards is cancelled at once.
     */
    private val backgroundScope = CoroutineScope(Dispatchers.Default)

    // ping测试毫秒
    internal var pingTestMillisecond = 0L

    /**
     * Separate scope for the URL-test loop, so cancelling that loop through urlTestJob leaves
     * version polling running.
     */
    private val backgroundScopeUrlTest = CoroutineScope(Dispatchers.Default)
    /**
     * Latest loop started by startUrlTestTimedTask. stopUrlTestTimedTask cancels only this job.
     */
    private var urlTestJob: Job? = null

    // 处于后台标志
    private var isInBackground = false

    /**
     * 连接倒计时
     * */
    private val countDownTimer: VmHomeCountDownTimer

    /**
     * 免费连接时长
     */
    private val initialTime = AppStore(VmApplication.app).adCountdownTime

    /**
     * 剩余时间
     */
    var timeLeft = initialTime

    /**
     * 当前计算的时间
     */
    var currentTime = 0L

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * can never exit.
     */
    private var currentBackPressedTime: Long = 0L//当前按返回键的时间

    // 两次按返回键退出的间隔
    private val BACK_PRESSED_INTERVAL = 2000

    /**
     * Messages for the select loop in onReceive. Producers only call trySend, so each action runs
     * in arrival order on that loop rather than inside the click, ad or animator callback.
     */
    enum class Request {
        TryAgain,
        ConnectionFinish,
        DisConnectionFinish,
        /**
         * Posted by the connect progress animator when it reaches 90, and passed on to
         * handleRequest.
         */
        StartConnectionRotate280,

        /**
         * 首页链接按钮
         */
        ConnectionBtn,

        /**
         * 渠道选择界面
         */
        StartChannelSelected,

        /**
         * 抽屉菜单
         */
        DrawerOpen,

        /**
         * ad closed
         */
        AdClosed,

        /**
         * vm connection failed dialog
         */
        DialogConnectionFailedBtn,

        /**
         * task update yaml or clash
         */
        JobUpdateClash,

        /**
         * reward ad  增加两小时
         */
        AddHour2ConnectionTime
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order. Because this block
     * comes after initialTime, the timer is built with the stored free time rather than an
     * uninitialized value.
     */
    init {
        countDownTimer = VmHomeCountDownTimer(this, initialTime)

    }

    /**
     * Assigns the consent manager before loadAD, which reads that lateinit field. onReceive must
     * come last: its loop does not return while the coroutine is active, so any step placed after
     * it would never run.
     */
    override suspend fun main() {
        setContentView(R.layout.activity_home)

        googleMobileAdsConsentManager =
            GoogleMobileAdsConsentManager.getInstance(this@VmHomeActivity)

        VmAnalysisUtil.logEvent(this@VmHomeActivity, "home")

        //广告
        loadAD()
        loadAdShowNativeAd()

        initView()
        startJob()
        onReceive()
    }


    /**
     * Logs the home event again and refreshes consent for a reused activity instance. It does not
     * repeat the view setup done in main.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        VmAnalysisUtil.logEvent(this@VmHomeActivity, "home")
        loadAdShowNativeAd()

        googleMobileAdsConsentManager =
            GoogleMobileAdsConsentManager.getInstance(this@VmHomeActivity)
        googleMobileAdsConsentManager.gatherConsent(this) {}
    }

    /**
     * isInBackground follows onResume and onPause. updateClash reads it to choose the path that
     * shows no progress dialog.
     */
    override fun onResume() {
        super.onResume()
        isInBackground = false
    }

    override fun onPause() {
        super.onPause()
        isInBackground = true
    }

    private fun loadAdShowNativeAd() {
    }

    /**
     * 显示或者隐藏网络异常布局
     * */
    internal fun showNotworkErrorLayout(isShow: Boolean) {
        // Shown when initClashData finds no network, and hidden again when TryAgain is handled.
        findViewById<LinearLayout>(R.id.homeNetworkLayout)?.apply {
            visibility = if (isShow) View.VISIBLE else View.GONE
        }
    }

    /**
     * active must be known before initClashData, which uses it to decide whether to reload the
     * config. The failure dialog appears only if the application flagged that no base address was
     * usable at start. Most click handlers only post Request values, so their work runs later on
     * the onReceive loop.
     */
    private suspend fun initView() {
        // 开始工作按钮动画
        initialAnimation()
        active = withProfile {
            queryActive()
        }
        initClashData()
        fetch()
        // 启动时没有基础地址可用: 初始化失败弹窗
        if (VmApplication.app.isNetError.get()) createInitializeFailedDialog()

        // try again按钮点击
        findViewById<LinearLayout>(R.id.tryAgainBtn).throttleClicks {
            requests.trySend(Request.TryAgain)
        }

        // 灰色放射状布局_点击
        findViewById<RelativeLayout>(R.id.bt_connection).throttleClicks {
            // Preloads the connect interstitial while the tap is handled, so showConnectAd may
            // find it cached once the service has started.
            requests.trySend(Request.ConnectionBtn)
            LolAdWrapper.shared.preloadInterstitialAds(
                this@VmHomeActivity,
                "inst_connect"
            )
        }

        //点击 到渠道选择界面
        findViewById<LinearLayout>(R.id.cl_channel_info).throttleClicks {
            // Preloads the interstitial for the server selection screen at the moment the user
            // heads there.
            requests.trySend(Request.StartChannelSelected)
            LolAdWrapper.shared.preloadInterstitialAds(this@VmHomeActivity, "inst_into_select_servers")
        }

        //点击 app proxy
        findViewById<LinearLayout>(R.id.llAppProxy).throttleClicks { VmHomeAppProxyAction(this@VmHomeActivity).invoke() }
        //点击 关于
        findViewById<LinearLayout>(R.id.llAbout).throttleClicks { VmHomeAboutAction(this@VmHomeActivity).invoke() }
        //点击 分享
        findViewById<LinearLayout>(R.id.llShare).throttleClicks { VmHomeShareAction(this@VmHomeActivity).invoke() }

        //点击 左菜单
        findViewById<RelativeLayout>(R.id.rlStart).throttleClicks {
            findViewById<DrawerLayout>(R.id.root).open()
        }

        //点击 右菜单
        findViewById<RelativeLayout>(R.id.rlEnd).throttleClicks {
            //抽屉点击广告次数
            if(LolAdWrapper.shared.hasCache("inst_branch_drawer")){
                // With a cached drawer ad, the drawer opens from showDrawerAd after the ad closes
                // or fails to show. Otherwise the ad is requested with no listener and the drawer
                // opens at once.
                showDrawerAd()
            }else{
                LolAdWrapper.shared.showInterstitialAds(
                    this@VmHomeActivity,
                    "inst_branch_drawer",
                    null
                )
                requests.trySend(Request.DrawerOpen)
            }
        }

        findViewById<RelativeLayout>(R.id.add_time_2hour_btn).throttleClicks {
            // Starts the reward flow that extends the running connection countdown.
            showHour2Reward()
        }

        //抽屉的监听事件
        findViewById<DrawerLayout>(R.id.root).addDrawerListener(object :
            DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {
            }

            override fun onDrawerClosed(drawerView: View) {
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })

    }

    /**
     * 展示广告
     */
    private fun showConnectAd() {
        // Shows the connect interstitial only if one is cached. Closing it, or a failed show, sets
        // uiStore.isAdClosed, one of the three conditions checkAndPerformJump needs. Only a close
        // also posts AdClosed, so after a failed show the jump depends on a later
        // checkAndPerformJump call, such as the one in the ConnectionFinish handler.
        LolAdWrapper.shared.showAdIfCached(
            this@VmHomeActivity,
            "inst_connect",
            object : AdShowListener {
                override fun onAdShown() {
                }

                override fun onAdClosed() {
                    uiStore.isAdClosed = true
                    requests.trySend(Request.AdClosed)
                }

                override fun onAfterClickClosed() {
                }

                override fun onDelayClosed() {
                }

                override fun onAdClicked() {
                    // When the connection came back from the channel selection screen, a click on
                    // the ad clears isAdClosed. The jump then waits for the ad's own close
                    // callback.
                    uiStore.let {
                        when {
                            it.isChannelSelectedActivityResult -> {
                                it.isAdClosed = false
                            }

                            !it.isNavigationPerformed && !it.isAdClosed && !it.isAdChannelClicked -> {
                                it.isAdClosed = false
                            }
                        }
                    }
                }

                override fun onAdRewarded() {
                }

                override fun onAdShowFailed(error: LolShowError?) {
                    uiStore.isAdClosed = true
                }
            }
        )
    }

    /**
     * Called from both the ConnectionFinish and AdClosed handlers, and whichever runs second finds
     * all three flags set. isNavigationPerformed is set before the suspending jumpResult, so a
     * second call cannot open another result screen. jumpResult clears the flag again in its
     * finally block. Type 1 means auto mode, 2 manual.
     */
    internal suspend fun checkAndPerformJump() {
        // Check if navigation hasn't been performed, the ad has been closed, and the animation has finished
        if (!uiStore.isNavigationPerformed && uiStore.isAdClosed &&
            uiStore.isAnimationFinished
        ) {
            uiStore.isNavigationPerformed = true
            if (uiStore.isAutoOptimal) {
                jumpResult(1)
            } else {
                jumpResult(2)
            }
        }
    }

    /**
     * Each pass takes one item from whichever of events or requests is ready first and runs its
     * handler to completion. Handlers never overlap, even when they suspend on another screen's
     * result.
     */
    private suspend fun onReceive() {
        while (isActive) {
            select<Unit> {
                events.onReceive {
                    when (it) {
                        // Stop, profile-loaded and resume events need no action. ActivityStart
                        // does the refresh through activityOnResume.
                        Event.ActivityStop, Event.ProfileLoaded, Event.ActivityOnResume -> {}
                        Event.ActivityStart -> {
                            activityOnResume()
                        }
                        Event.ServiceRecreated, Event.ClashStop, Event.ClashStart, Event.ProfileChanged -> {
                            // Service events are ignored while isChannelSelectedActivityResult is
                            // set, so stopping the service for a channel switch does not reset the
                            // screen in the middle of the switch. Otherwise rp1's progress is
                            // compared with the real state. Progress below 100 with the service
                            // running becomes connected, and 100 or more with it stopped becomes
                            // idle. Example: ClashStop at progress 100 resets the screen to 0 and
                            // stops the countdown.
                            if (!uiStore.isChannelSelectedActivityResult) {
                                // 初始化 代理通道名称
                                updateProfileName()
                                // 初始化
                                val currentProgress = progressValue
                                // 只有VPN开始时,并且处于其他渠道时,改变通道样式进度条
                                if (clashRunning && currentProgress < 100) {
                                    updateConnectionStatus()
                                }
                                // 只有VPN结束时,并且处于连接的进度条时,才恢复
                                if (!clashRunning && currentProgress >= 100) {
                                    resetConnectionStatus()
                                }
                                // 服务未运行时才隐藏并停止倒计时
                                if (!clashRunning) {
                                    // 隐藏倒计时
                                    showOrHideCountDownTimer(false)
                                    // 停止倒计时
                                    connectionTime(false)
                                }
                            }
                        }
                    }
                }
                requests.onReceive {
                    when (it) {
                        Request.StartConnectionRotate280 -> {
                            handleRequest(it)
                        }

                        // Hides the network error layout before reloading, so initClashData can
                        // show it again if the network is still down. active is read after the
                        // reload, which may have switched profiles.
                        Request.TryAgain -> {
                            // 刷新网络状态
                            showNotworkErrorLayout(false)
                            // loading顶部进度条
                            fetch()
                            // 初始化代理
                            initClashData()
                            // 保存代理通道名称
                            active = withProfile {
                                queryActive()
                            }
                        }

                        // When not connected, a new attempt starts unless uiStore.isUpdating is
                        // set while randomUUID is still empty. One pending request is dropped
                        // first. Then connectionRotate runs the animation whose 90 mark continues
                        // the flow.
                        Request.ConnectionBtn -> {
                            // 如果服务开启了,那么就停止
                            if (clashRunning) {
                                // Only the confirm button marks the disconnect as user-initiated.
                                // DisConnectionFinish then jumps to the result screen instead of
                                // showing the failure dialog.
                                DisconnectConfirmDialog(this@VmHomeActivity) {
                                    disconnectButton = {
                                        dismiss()
                                        // 用户主动断开, 断开后跳转结果页
                                        uiStore.isClickDisconnect = true
                                        stopClashService(this@VmHomeActivity)
                                        disconnectionRotate()
                                        showOrHideCountDownTimer(false)
                                        connectionTime(false)
                                    }
                                    laterButton = { dismiss() }
                                }.show()
                            } else if (!(uiStore.isUpdating && randomUUID.isEmpty())) {
                                // 清空buffer
                                requests.tryReceive()
                                // 链接状态, 转到 90 时 (StartConnectionRotate280) 自动优选或者手动优选
                                connectionRotate()
                            }
                        }

                        // Posted by connectionFinish once the service is up. Reports and the jump
                        // run here on the loop, after the screen has already switched to
                        // connected.
                        Request.ConnectionFinish -> {
                            // 开始倒计时
                            connectionTime(true)
                            // Measures the time since startConnectionClash stamped startTime.
                            // Example: started at 10000 ms and finished at 13500 ms gives 3500.
                            uiStore.endTime = System.currentTimeMillis() - uiStore.startTime
                            LuxCommonVpnUtil.shared.reportCurrentConnectedNode(
                                randomUUID,
                                uiStore.endTime,
                                uiStore.connectedNodeName
                            )
                            //上传节点测速
                            healthCheckInfo("node-speed-test")

                            // Types 1 and 2 only label auto and manual mode, and both use the same
                            // lists. Failures are printed, so the jump below still happens.
                            try {
                                // 上报连接结果
                                if (uiStore.isAutoOptimal) {
                                    testNetwork(
                                        1,
                                        findOptimalBeanWithMinDelay(optimalList),
                                        randomUUID,
                                        pingTestMillisecond,
                                        allNodeList
                                    )
                                } else {
                                    testNetwork(
                                        2,
                                        findOptimalBeanWithMinDelay(optimalList),
                                        randomUUID,
                                        pingTestMillisecond,
                                        allNodeList
                                    )
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // Periodic URL testing starts only when startUrlTestType is 2.
                            // DisConnectionFinish stops it again.
                            if (appStore.startUrlTestType == 2) {
                                startUrlTestTimedTask()
                            }
                            // 动画完成, 广告关闭后跳转结果页
                            uiStore.isAnimationFinished = true
                            checkAndPerformJump()
                        }

                        // Posted when the disconnect animation reaches 0. Many paths call
                        // disconnectionRotate, including a missing config, refused VPN permission
                        // and a node lookup error. All of them end here and show the failure
                        // dialog. Only the confirmed user disconnect leads to jumpResult(3).
                        Request.DisConnectionFinish -> {
                            stopUrlTestTimedTask()
                            disConnectionFinish()
                            LuxCommonVpnUtil.shared.reportDisconnectedNode(
                                randomUUID,
                                uiStore.isAutoOptimal
                            )
                            // 用户断开跳转结果页, 其他情况为连接失败
                            if (uiStore.isClickDisconnect) {
                                uiStore.isClickDisconnect = false
                                jumpResult(3)
                            } else {
                                createConnectionFailedDialog()
                            }
                        }

                        // These four go to handleRequest, still on this loop and in arrival order.
                        Request.DrawerOpen, Request.JobUpdateClash, Request.AddHour2ConnectionTime,
                        Request.StartChannelSelected -> {
                            handleRequest(it)
                        }

                        // Clears the application flags that describe a full-screen ad, then
                        // retries a jump that may have been waiting for the ad to close.
                        Request.AdClosed -> {
                            VmApplication.app.isAdCanRecyclePro.set(true)
                            VmApplication.app.isAdShowingFullScreenContent.set(false)

                            checkAndPerformJump()
                        }

                        // 连接异常后显示错误信息
                        Request.DialogConnectionFailedBtn -> {
                            // 灰色放射状布局_点击
                            findViewById<RelativeLayout>(R.id.bt_connection).performClick()

                        }
                    }
                }
            }
        }
    }

    /**
     * With no active profile, the message and details become the initialization-failure texts.
     * Otherwise connectionErrorMessage keeps whatever it last held and the details stay empty. The
     * button posts DialogConnectionFailedBtn, whose handler clicks the connect button again, so a
     * retry goes through the normal ConnectionBtn path.
     */
    internal fun createConnectionFailedDialog() {

        var errorDetails = ""
        if (active == null) {
            connectionErrorMessage = this.resources.getString(
                R.string.initialization_failed_content
            )

            errorDetails = this.resources.getString(
                R.string.initialization_failed
            )
        }

        val failedDialog = ConnectionFailedDialog(
            this@VmHomeActivity,
            connectionErrorMessage,
            errorDetails
        )
        // 设置按钮点击监听器
        failedDialog.setOnButtonClickListener(object : ConnectionFailedDialog.OnButtonClickListener {
            override fun onClick() {
                requests.trySend(Request.DialogConnectionFailedBtn).isSuccess
            }
        })
        // 取消按钮监听器
        failedDialog.setCancelButtonClickListener {
        }
        failedDialog.show()
    }

    /**
     * 上传info APP数据
     */
    internal fun initAppEventData(key: String, message: String) {

        //上传info数据
        val data = JSONObject().apply {
            // Wraps one key and message as data inside the connect_failed event parameters from
            // VmConfigUtil.postJson. Failure paths here report through it with keys such as
            // yaml-error, api001 or clash-error.
            put(key, message)
        }
        val param = VmConfigUtil.postJson(
            this@VmHomeActivity,
            "connect_failed"
        ).apply {
            put("data", data)
        }

        //上传 App 日志
        UploadEventName.shared.initAppEventData(param)
    }

    /**
     *
     * 开始链接
     *
     * @param type 节点分组名称或国家关键字
     */
    internal fun startConnectionClash(type: String) {
        // Stamps the start time used for the duration reported on ConnectionFinish. Auto mode asks
        // for the server's recommended groups, and manual mode asks for the groups of type. Names
        // are collected in proxyNodeList, and getNodesDelay runs on the activity's scope when
        // onSuccess arrives.
        uiStore.startTime = System.currentTimeMillis()
        val proxyNodeList = mutableListOf<String>() // 创建一个空的可变列表
        if (uiStore.isAutoOptimal) {
            getRecommendNodes(object : LuxCallback {
                override fun onFailure(nodeName: String?) {
                    // Node names arrive one at a time through onFailure, then onSuccess tells that
                    // the answer's names are all in, whatever their count.
                    proxyNodeList.add(nodeName ?: return)
                }

                // 回调在网络线程, 界面操作回到主线程
                override fun onSuccess(data: String) { launch { getNodesDelay(proxyNodeList, type) } }
            })
        } else {
            getCountryRecommendNodes(type, object : LuxCallback {
                override fun onFailure(nodeName: String?) {
                    proxyNodeList.add(nodeName ?: return)
                }

                // Same as the auto path: the probe runs once the answer's names are all in.
                override fun onSuccess(data: String) { launch { getNodesDelay(proxyNodeList, type) } }
            })
        }
    }


    /**
     * 开始走代理通道
     */
    fun getNodesDelay(
        nodesList: List<String>,
        name: String,
    ) {
        // configPath points at the local or the server config folder, chosen by
        // appStore.isUseLocal. Without its config.yaml.enc the attempt ends at once: the countdown
        // stops, a toast appears, and the disconnect animation leads on to the failure dialog.
        var configPath = ""
        val nodeList = mutableListOf<String>() // 创建一个空的可变列表
        nodeList.clear() // 清空集合
        nodeList.addAll(nodesList)
        configPath = if (appStore.isUseLocal) {
            "${importedDir.absolutePath}/${appStore.currentLocalYamlUrl}"
        } else {
            "${importedDir.absolutePath}/${appStore.currentServerYamlUrl}"
        }

        //如果找不到config.yaml.enc 上传config.yaml.enc 日志
        if (!File("$configPath/config.yaml.enc").exists()) {
            initAppEventData("yaml-error", "yaml file not found")
            showOrHideCountDownTimer(false)
            connectionTime(false)
            disconnectionRotate()
            // 提示用户连接失败
            Toast.makeText(
                this@VmHomeActivity,
                this@VmHomeActivity.getString(R.string.connection_failed),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // Runs on the main thread outside the activity's scope, under a non-cancelable progress
        // dialog. In auto mode every group is probed at the same time on IO. In manual mode groups
        // are probed one by one, and the first with a usable node wins.
        GlobalScope.launch(Dispatchers.Main) {
            withProcessing {

                // Both modes report from these lists, so each attempt starts with them empty.
                allNodeList.clear()
                optimalList.clear()
                //自动优选或者手动优选
                if (uiStore.isAutoOptimal) {
                    //自动优选 记录开始链接时间
                    randomUUID = UUID.randomUUID().toString()
                    // 遍历nodeList并获取延迟数据
                    val results = nodeList.map { groupName ->
                        async(Dispatchers.IO) {
                            // A failed query yields null, and that group then drops out of results
                            // through filterNotNull.
                            val result = try {
                                withClash {
                                    queryProxyGroup(configPath, groupName)
                                }
                            } catch (exception: Exception) {
                                exception.printStackTrace()
                                null
                            }

                            result?.let {
                                // Only measured delays count: 0 and values of 2000 or more are
                                // left out. Example: delays 0, 150, 2500 and 90 keep 150 and 90.
                                val delayNodes = it.proxies.filter { node ->
                                    node.delay != 0L && node.delay < 2000L
                                }

                                if (delayNodes.isNotEmpty()) {

                                    // The async blocks run on several IO threads at once, so each
                                    // write to the shared list takes its lock. Each node's index
                                    // is its position in the filtered list.
                                    synchronized(allNodeList) {
                                        delayNodes.forEachIndexed { index, node ->
                                            allNodeList.add(
                                                OptimalBean(
                                                    groupName,
                                                    node.name,
                                                    node.delay,
                                                    node.delay.toInt(),
                                                    index,
                                                    node.type.name
                                                )
                                            )
                                        }
                                    }

                                    // The group's result is its fastest node, e.g. the 90 above,
                                    // always stored with index 0.
                                    val minNode = delayNodes.minByOrNull { node -> node.delay }
                                    minNode?.let { node ->
                                        OptimalBean(
                                            groupName,
                                            node.name,
                                            node.delay,
                                            node.delay.toInt(),
                                            0,
                                            node.type.name
                                        )
                                    }
                                } else {
                                    // A group with no usable node still returns a bean, with delay
                                    // -1, which findOptimalBeanWithMinDelay skips.
                                    OptimalBean(
                                        groupName, "", -1, 0,
                                        0, ""
                                    )
                                }
                            }

                        }
                    }.awaitAll() // 等待所有异步任务完成

                    // 按顺序存储 OptimalBean 对象
                    results.filterNotNull().forEach { optimalBean ->
                        optimalList.add(optimalBean)
                    }
                    // Waits a random 200 to 500 ms, both ends included, before checkConnection
                    // patches the selector.
                    delay((200..500).random().toLong())
                    checkConnection(optimalList)
                } else {
                    var optimalBean: OptimalBean? = null
                    // 遍历nodeList并获取延迟数据
                    for (groupName in nodeList) {
                        try {
                            val result: ProxyGroup? = withClash {
                                queryProxyGroup(configPath, groupName)
                            }
                            val node = result?.proxies?.filter {
                                it.delay != 0L && it.delay < 2000L
                            }

                            //取延迟最小值
                            val minNode = node?.minByOrNull { it.delay }
                            // Within the first group that has a usable node, the fastest one is
                            // chosen and later groups are not queried. Example: group A has none,
                            // group B has 150 and 90, so B's 90 node is chosen.
                            if (minNode != null) {
                                optimalBean = OptimalBean(
                                    groupName,
                                    minNode.name,
                                    minNode.delay,
                                    minNode.delay.toInt(),
                                    0,
                                    minNode.type.name
                                )
                                break
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // If no group has a usable node, uiStore.bestProxyNodeName keeps its earlier
                    // value, and checkConnection patches that value in. optimalList stays empty in
                    // this mode.
                    if (optimalBean != null) {
                        uiStore.bestProxyNodeName = optimalBean.proxyName
                    }
                    //检测连接
                    checkConnection(optimalList)
                }
            }
        }
    }

    //查询最小值
    internal fun findOptimalBeanWithMinDelay(optimalList: MutableList<OptimalBean>): OptimalBean? {
        // Linear scan for the smallest delay, leaving out the delay -1 placeholders (groups with no
        // usable node). The strict ">" keeps the earliest bean when delays tie. A list with no
        // other bean returns null. Example: delays -1, 120, 80, 80 return the third bean.
        val iterator = optimalList.filter { it.delay != -1 }.iterator()
        if (iterator.hasNext()) {
            var optimalBean = iterator.next()
            while (iterator.hasNext()) {
                val nextOptimalBean = iterator.next()
                if (optimalBean.delay > nextOptimalBean.delay) {
                    optimalBean = nextOptimalBean
                }
            }
            return optimalBean
        }
        return null
    }

    /**
     * 检查连接
     *
     * @param optimalBeanList
     */
    internal suspend fun checkConnection(optimalBeanList: MutableList<OptimalBean>) {

        //耗时操作
        val groupNames = withClash {
            // The selector of the first group name is the one that gets patched. "LuxV" is used
            // when the list is empty.
            this.queryProxyGroupNames(true)
        }

        // 代理通道名称
        var groupName = "LuxV"
        if (groupNames.isNotEmpty()) {
            groupName = groupNames[0]
        }

        // Launched on the main thread without waiting, so checkConnection returns before the
        // selector is patched or the service is started.
        GlobalScope.launch(Dispatchers.Main) {
            if (uiStore.isAutoOptimal) {
                try {
                    // Failure case: no bean with a usable node (findOptimalBeanWithMinDelay leaves
                    // out the delay -1 placeholders of groups with no usable node).
                    val optimalBean = findOptimalBeanWithMinDelay(optimalBeanList)
                    // The failure steps run only when uiStore.isAutoChecked is set. The service
                    // stops, the countdown hides, and the disconnect animation leads to the
                    // failure dialog, while the event and the failure report record the attempt
                    // under randomUUID.
                    if (optimalBean == null) {
                        // 没有数据了，执行错误
                        if (uiStore.isAutoChecked) {
                            stopClashService(this@VmHomeActivity)
                            showOrHideCountDownTimer(false)
                            connectionTime(false)
                            disconnectionRotate()
                            // 显示连接失败
                            initAppEventData("optimal-error", "optimal node not found")
                            LuxCommonVpnUtil.shared.connectionFailReport(
                                1,
                                randomUUID,
                                uiStore.isClickDisconnect
                            )
                        }
                    } else {

                        // Patches the selector with the proxy of the bean with the smallest delay.
                        val bestProxyNodeName = optimalBean.proxyName
                        withProcessing {
                            // 2.链接最优节点
                            withClash {
                                this.patchSelector(
                                    groupName,
                                    bestProxyNodeName
                                )
                            }
                        }
                        //记录当前节点
                        uiStore.connectedNodeName = "$groupName->$bestProxyNodeName"
                        // Stored as group->node (a group G and node N give "G->N") and reported
                        // when ConnectionFinish is handled.
                        startClash()
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

            } else {
                // Manual mode uses the node that getNodesDelay stored in uiStore, not the bean
                // list.
                val bestProxyNodeName = uiStore.bestProxyNodeName
                try {
                    withProcessing {
                        // 2.链接最优节点
                        withClash {
                            this.patchSelector(
                                groupName,
                                bestProxyNodeName
                            )
                        }
                    }
                    //记录当前节点
                    uiStore.connectedNodeName = "$groupName->$bestProxyNodeName"
                    startClash()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }
    }

    /**
     *
     * 检测网络并上报节点
     *
     * @param uuid
     */
    internal suspend fun testNetwork(
        type: Int, optimalBean: OptimalBean?,
        uuid: String,
        pingDelay: Long,
        allNodeList: MutableList<OptimalBean>,

        ) {

        // 保存最新选择节点数据
        val callBackList: MutableList<OptimalBean> = mutableListOf()
        // 最优节点名称
        var optimalName = ""
        // Types 1 and 2 take the same path. callBackList holds just optimalBean, or nothing when
        // it is null. Type 3 reports a disconnect, and any other type does nothing.
        when (type) {
            1, 2 -> {
                if (optimalBean != null) {
                    callBackList.add(optimalBean)
                }

                var status = false
                // 开始时间
                val startTime = System.currentTimeMillis()

                // status and optimalName keep the values the listener has set by the time
                // checkConnection returns. A failure also logs a no-network event. endTime is the
                // wall time spent in that call.
                NetworkConnectionChecker.shared.checkConnection(object :
                    NetworkConnectionChecker.ConnectionListener {
                    override fun onConnectionFailure(bestName: String) {
                        status = false
                        optimalName = bestName
                        initAppEventData("no-network", "no-network")
                    }

                    override fun onConnectionSuccess() {
                        status = true

                    }
                })

                // 结束时间 - 开始时间 = 连接时间
                val endTime = System.currentTimeMillis() - startTime
                val protocolStatus = appStore.protocolStatus
                LuxCommonVpnUtil.shared.reportConnectedNode(
                    status,
                    optimalName,
                    protocolStatus,
                    uiStore.isAutoOptimal,
                    uuid,
                    pingDelay,
                    endTime,
                    SignalStrengthUtil(this@VmHomeActivity).getNetworkType(),
                    callBackList,
                    allNodeList,
                )
            }

            3 -> {
                LuxCommonVpnUtil.shared.reportDisconnectedNode(
                    uuid,
                    uiStore.isAutoOptimal
                )
            }
        }
    }

    /**
     * 1.表示自动优选接口
     */
    private fun getRecommendNodes(
        callback: LuxCallback
    ) {
        // Requests the auto-mode groups for the current protocol. Results and errors go back
        // through the caller's LuxCallback or the error branch below.
        var protocolStatus = appStore.protocolStatus

        LuxCommonVpnUtil.shared.getRecommendNodes(
            packageName,
            protocolStatus,
            object : VmCommonClashListener {
                override fun onNodesReceived(nodesList: MutableList<String>) {
                    // Each received name is passed to the caller through onFailure, which gathers
                    // them into a list; onSuccess then tells that all of them are in.
                    nodesList.forEach { node ->
                        callback.onFailure(node)
                    }
                    callback.onSuccess(nodesList.toString())
                }

                // Errors are logged by kind: a timeout as api001, a socket error as api002, and
                // anything else with the active profile's uuid and name. The disconnect animation
                // then runs on the activity's scope, which ends in the failure dialog.
                override fun onError(e: Exception?) {
                    // 检查异常类型和消息
                    if (e is TimeoutException) {
                        // 处理超时异常的逻辑
                        initAppEventData("api001", "api001:${e}")

                    } else if (e is SocketException) {
                        // 处理网络连接异常的逻辑
                        initAppEventData("api002", "api002:${e}")

                    } else {
                        initAppEventData(
                            "api-error", "api-error:[${active?.uuid}:${active?.name}]:${e}"
                        )
                    }
                    // 获取节点失败, 恢复未连接状态
                    launch { disconnectionRotate() }
                }
            })
    }

    /**
     * 2.1.表示切换国家接口
     */
    private fun getCountryRecommendNodes(
        typeTag: String,
        callback: LuxCallback
    ) {
        val protocolStatus = appStore.protocolStatus
        // Same contract as getRecommendNodes, but asks for the groups matching typeTag.
        LuxCommonVpnUtil.shared.getCountryRecommendNodes(typeTag, protocolStatus, object : VmCommonClashListener {
            override fun onNodesReceived(nodesList: MutableList<String>) {
                nodesList.forEach { node ->
                    callback.onFailure(node)
                }
                callback.onSuccess(nodesList.toString())
            }

            override fun onError(e: Exception?) {
                // 检查异常类型和消息
                if (e is TimeoutException) {
                    // 处理超时异常的逻辑
                    initAppEventData("api001", "api001:${e}")

                } else if (e is SocketException) {
                    // 处理网络连接异常的逻辑
                    initAppEventData("api002", "api002:${e}")

                } else {
                    initAppEventData(
                        "api-error",
                        "api-error:[${active?.uuid}:${active?.name}]:${e}"
                    )
                }
                // 获取节点失败, 恢复未连接状态
                launch { disconnectionRotate() }
            }
        })
    }


    /**
     * 跳转连接结果页
     *
     * @param typeValue 1.自动优选 2.手动选择
     */
    internal suspend fun jumpResult(typeValue: Int) {
        // Type 3 comes from a user disconnect. The call suspends until the result screen returns.
        // The countdown extra is currentTime, or initialTime while currentTime is still 0.
        // RESULT_OK from that screen posts AddHour2ConnectionTime. The finally block clears
        // isNavigationPerformed even if the launch throws, so a later checkAndPerformJump can jump
        // again.
        try {
            uiStore.connectionType = typeValue

            val intent = Intent(this, VmConnectReportActivity::class.java).apply {
                putExtra(VmConnectReportActivity.RESULT_TYPE, typeValue)
                if (currentTime == 0L) {
                    putExtra(VmConnectReportActivity.RESULT_CONNECTION_COUNTDOWN_TIME, initialTime)
                } else {
                    putExtra(VmConnectReportActivity.RESULT_CONNECTION_COUNTDOWN_TIME, currentTime)
                }
            }

            //获取返回的结果
            try {
                val jumpShowResultBack =
                    startActivityForResult(ActivityResultContracts.StartActivityForResult(), intent)
                if (jumpShowResultBack.resultCode == RESULT_OK) {
                    requests.trySend(Request.AddHour2ConnectionTime)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } finally {
            uiStore.isNavigationPerformed = false
        }

    }

    /**
     * 监控节点速度
     *
     * @param type 上报类型
     */
    internal fun healthCheckInfo(type: String) {
        // Samples uploads against a value from Math.random in [0, 1). With
        // probabilityUploadUrlTest at 0.25, about a quarter of calls upload, and 1 or more uploads
        // every time. The upload runs on the activity's scope, and errors before the launch are
        // printed.
        try {
            //按概率上传
            val uploadProbability = appStore.probabilityUploadUrlTest.toDouble()
            //生成随机数小于 uploadProbability 则上传
            val value = Math.random()
            if (value <= uploadProbability) {
                //上传延迟
                this@VmHomeActivity.launch {
                    VmHttpUtil.mInstance.healthCheckInfo(
                        type,
                        this@VmHomeActivity
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     *
     * 启动渠道选择页
     */
    internal suspend fun startVmChannelSelectedActivity() {
        //以下为结果接受参数
        try {
            // Only RESULT_OK changes anything. The chosen name is stored, the screen reset to idle
            // and the countdown stopped. If the service was running, it is stopped with
            // isChannelSelectedActivityResult set, so service events leave the screen alone until
            // updateConnectionStatus clears the flag. connectionRotate then starts a fresh attempt
            // in both cases. A missing extra becomes the text "null", since toString runs on the
            // nullable value.
            val intent = VmChannelSelectedActivity::class.intent
            val jumpShowResultBack =
                startActivityForResult(ActivityResultContracts.StartActivityForResult(), intent)
            if (jumpShowResultBack.resultCode == RESULT_OK) {
                val data: Intent? = jumpShowResultBack.data
                resultProfileName =
                    data?.getStringExtra("channel_selected_activity_result_key").toString()
                uiStore.currentlyNodeName = resultProfileName
                resetConnectionStatus()
                showOrHideCountDownTimer(false)
                connectionTime(false)

                //设置当前型号地址
                setProfileName(resultProfileName, uiStore.isAutoOptimal)

                // 处于VPN关闭中,开启VPN进行切换,如果处于开启状态,那么用于缓存处于渠道选择界面,不参与分组切换
                if (clashRunning) {
                    // 通道切换中处于VPN开关状态时,控制VPN开启图标和倒计时开关在连接成功后再打开
                    uiStore.isChannelSelectedActivityResult = true
                    stopClashService(this)
                }
                connectionRotate()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // 页面恢复时刷新状态
    internal suspend fun activityOnResume() {
        // active is replaced only by a non-null profile. After a channel switch the early return
        // skips the state checks while the switch reconnects. Otherwise progress 0 with the
        // service running shows connected, progress 100 with it stopped shows idle, and a stopped
        // service always hides and stops the countdown.
        withProfile {
            queryActive()?.also { profile ->
                active = profile
            }
        }
        // 初始化 代理通道名称
        setProfileName(uiStore.currentlyNodeName, uiStore.isAutoOptimal)

        // 初始化
        val currentProgress = progressValue
        if (uiStore.isChannelSelectedActivityResult) {
            // 如果是因为切换页面走进了 activityOnResume 那么不需要触发两小时的计算
            return
        }
        if (clashRunning) {
            if (currentProgress == 0) {
                // 初始化界面成功后显示链接成功
                updateConnectionStatus()
            }
        } else {
            if (currentProgress == 100) {
                // 界面初始化成功后还原界面
                resetConnectionStatus()
            }
            showOrHideCountDownTimer(false)
            connectionTime(false)
        }

        //查询当前代理通道名称
        updateProfileName()
    }

    /**
     *
     * 准备链接咯
     */
    internal suspend fun startClash() {
        // startClashService returns an intent when VPN permission must still be asked. In that
        // case the result decides: OK starts the service again and completes the connection, and
        // anything else undoes the attempt with a toast and an event. A null intent means the
        // service started directly. An exception undoes the attempt the same way.
        try {
            val intent = startClashService(this@VmHomeActivity)

            intent?.let { intentParam ->
                val result = startActivityForResult(
                    ActivityResultContracts.StartActivityForResult(),
                    intentParam
                )
                when (result.resultCode) {
                    RESULT_OK ->// 用户授予权限，启动 VPN
                    {
                        startClashService(this)
                        connectionSuccess()
                        // loadAD right after showing the ad starts loading a new connect ad for
                        // the next attempt.
                        showConnectAd()
                        loadAD()
                    }

                    else -> {
                        // 用户拒绝授予权限，处理相应逻辑
                        Toast.makeText(
                            this@VmHomeActivity,
                            getString(R.string.vpn_permission_prompt),
                            Toast.LENGTH_LONG
                        ).show()

                        disconnectionRotate()
                        showOrHideCountDownTimer(false)
                        connectionTime(false)

                        initAppEventData("clash-error", getString(R.string.vpn_permission_prompt))
                    }
                }
            } ?: run {
                // 处理 intent 为空的情况 (已授权, 服务已启动)
                connectionSuccess()
                showConnectAd()
                loadAD()
            }
        } catch (exception: Exception) {
            initAppEventData("clash-error", getString(R.string.unable_to_start_vpn))

            Toast.makeText(
                this@VmHomeActivity,
                getString(R.string.unable_to_start_vpn),
                Toast.LENGTH_LONG
            ).show()
            disconnectionRotate()
            showOrHideCountDownTimer(false)
            connectionTime(false)
        }
    }

    //初始化代理通道名称
    private suspend fun updateProfileName(): String {
        // Returns the node now selected in the first proxy group, or "" when there are no groups.
        // It also records that group in uiStore and refreshes the channel title.
        val updateProfileNames = withClash {
            this.queryProxyGroupNames(true)
        }

        if (updateProfileNames.isEmpty()) {
            return ""
        } else {
            val semaphore = Semaphore(10)
            semaphore.acquire()
            val group = try {
                withClash {
                    this.queryProxyGroup(
                        updateProfileNames[0],
                        ProxySort.Default
                    ).apply {
                        //设置当前代理通道
                        uiStore.setCurrentNowGroup = updateProfileNames[0]
                        setProfileName(
                            updateProfileNames[0], uiStore.isAutoOptimal
                        )
                    }
                }
            } finally {
                semaphore.release()
            }
            return group.now
        }
    }

    internal suspend fun fetch() {
    }

    /**
     * 初始化节点数据
     */
    internal suspend fun initClashData() {
        //检查网络
        if (!VmHttpUtil.mInstance.isNetworkAvailable(this@VmHomeActivity)) {
            // A missing network only shows the error layout, and loading continues. The config is
            // reloaded when subscribeUrlUpdate is set, when no imported profile is active, or when
            // the active imported profile has no config.yaml.enc in the server folder.
            showNotworkErrorLayout(true)
        }

        //刷新 加载节点数据
        if (appStore.subscribeUrlUpdate) {
            loadClash()
        } else {
            //如果yaml文件不存在,则查询服务器一次
            if (active != null && active!!.imported) {
                val uuid = appStore.currentServerYamlUrl
                val configPath = "${importedDir.absolutePath}/$uuid"
                if (!File("$configPath/config.yaml.enc").exists()) {
                    loadClash()
                }
            } else {
                loadClash()
            }
        }


    }

    // 加载网络节点数据
    internal suspend fun loadClash() {
        // With a subscription URL, the config is downloaded into the folder named by
        // currentServerYamlUrl, with "&v=" and currentVersion appended to the URL, under the
        // progress dialog. The first proxy group then becomes the shown channel. Any failure falls
        // back to setActiveLocal and re-reads active. Without a URL, the local config is used
        // directly, an api-error event is logged and LuxCommonVpnUtil is initialised.
        val url = appStore.subscribeUrl
        val currentVersion = appStore.currentVersion

        //如果链接不为空,请求最新yaml,如果网络请求失败,则获取本地配置
        if (url.isNotEmpty()) {
            //网络加载节点配置文件
            try {
                withProcessing {
                    withClash {
                        clearProvider(active?.uuid.toString()) // 清理配置文件
                        setActive(active) // 重置当前选中代理信息
                        delay(50)
                    }
                    // 下载配置文件
                    withClash {
                        fetchAndValid(
                            File(
                                importedDir,
                                appStore.currentServerYamlUrl
                            ),
                            "${url}" + "&v=${currentVersion}",
                            true

                        ) {
                            it.emit(FetchStatus(FetchStatus.Action.FetchConfiguration))
                        }
                    }
                    // 切换代理
                    withClash {
                        // Only the name at index 0 is used. It is queried and becomes the
                        // connected node name, the current group and the shown title.
                        queryProxyGroupNames(true).forEachIndexed { index, proxyName ->
                            if (index == 0) {
                                queryProxyGroup(proxyName, ProxySort.Default)
                                //设置当前代理通道
                                uiStore.connectedNodeName = proxyName
                                uiStore.setCurrentNowGroup = proxyName
                                setProfileName(
                                    proxyName, uiStore.isAutoOptimal
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                initAppEventData("loadClash-error", "error:${e}")
                //加载本地节点配置文件
                setActiveLocal()

                active = withProfile {
                    queryActive()
                }
                e.printStackTrace()
            }

        } else {
            //加载本地节点配置文件
            setActiveLocal()

            active = withProfile {
                queryActive()
            }

            //appStore.subscribeUrl为空,请求yaml列表 上传IP配置
            initAppEventData("api-error", "url == null")

            LuxCommonVpnUtil.shared.init(this)
        }
    }

    /**
     * In auto mode the title is the fixed optimal text and name is ignored. In manual mode it
     * shows name, which may be null. The area label is hidden either way.
     */
    internal fun setProfileName(name: String?, isAutoOptimal: Boolean) {
        if (isAutoOptimal) {
            findViewById<TextView>(R.id.tv_channel_info_title).text = getString(R.string.optimal_free)
            findViewById<TextView>(R.id.tvAreaName).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_channel_info_title).text = name
            //区域
            findViewById<TextView>(R.id.tvAreaName).visibility = View.GONE
        }
    }

    /**
     * Its button clears the application's isNetError flag, the same flag initView checks, before
     * posting TryAgain.
     */
    private fun createInitializeFailedDialog() {
        val failedDialog = InitializeFailedDialog(
            this
        )
        // 设置按钮点击监听器
        failedDialog.setOnButtonClickListener(object :
            InitializeFailedDialog.OnButtonClickListener {
            override fun onClick() {
                VmApplication.app.isNetError.set(false)
                requests.trySend(Request.TryAgain).isSuccess
            }
        })
        failedDialog.show()
    }


    internal fun startJob() {
        // A second call while the polling loop is active does nothing, so there is at most one
        // tracked polling job.
        if (job?.isActive != true) {
            job = startTimedTask()
        }
    }


    // Function to stop a timed task
    private fun stopJob() {
        // Cancelling backgroundScope itself also ends any other coroutine started in it. It is
        // called from onDestroy.
        backgroundScope.cancel()
        job?.cancel()
        job = null
    }


    /**
     * Starts the URL test timed task in the background.
     *
     * @return The job that represents the timed task.
     */
    internal fun startUrlTestTimedTask(): Job {
        // Each call stores a new loop in urlTestJob and returns that job.
        urlTestJob = backgroundScopeUrlTest.launch {
            urlTestBlock()
        }
        return urlTestJob as Job
    }


    /**
     * Stops the URL test timed task.
     */
    internal fun stopUrlTestTimedTask() {
        // Cancellation arrives inside urlTestBlock's delay; that loop then exits on its isActive
        // check.
        urlTestJob?.cancel()
    }


    /**
     * Get Current Version Async
     * @description 获取当前版本的异步函数 使用协程实现
     * @return 返回一个String类型的异步对象
     */
    private suspend fun getCurrentVersionAsync(): String {
        // Turns the callback-style currentVersionBlock into a suspend call. The request runs in a
        // new IO scope and resumes this coroutine with its value or its exception, so a failed
        // request throws here and is caught in timedTaskBlock.
        return suspendCoroutine { continuation ->
            val scope = CoroutineScope(Dispatchers.IO)
            scope.launch {
                currentVersionBlock(continuation)
            }
        }
    }


    /**
     * Starts a timed task in the background.
     *
     * @return The job that represents the timed task.
     */

    private fun startTimedTask(): Job {
        // Runs timedTaskBlock on Default threads inside backgroundScope.
        return backgroundScope.launch {
            timedTaskBlock()
        }
    }

    /**
     * 更新配置文件
     *
     * @param active 服务器yaml配置
     */
    internal suspend fun updateClash(active: Profile, node: String, version: Int) {
        // Re-enables the polling flag, then clears and re-activates the profile and updates it. In
        // the background this happens without UI. In the foreground it runs under the progress
        // dialog, and success also sets subscribeUrlUpdate.
        try {
            AppStore(VmApplication.app).shouldContinueTask = true
            val subscribeUrl = AppStore(VmApplication.app).subscribeUrl
            if (isInBackground) {
                // 在后台进行
                withProfile {
                    clearProvider(active.uuid.toString()) // 清理配置文件
                    setActive(active) // 重置当前选中代理信息
                    delay(100)
                    update(active.uuid.toString())
                }
            } else {
                //更新版本
                withProcessing {
                    withClash {
                        clearProvider(active.uuid.toString()) // 清理配置文件
                        setActive(active) // 重置当前选中代理信息
                        delay(100)
                    }


                    withProfile {
                        update(active.uuid.toString())
                    }

                    //记录更新成功版本
                    appStore.subscribeUrlUpdate = true
                }
            }
        } catch (e: Exception) {
            // Lowers the stored version so the next poll in timedTaskBlock sees a mismatch and
            // posts JobUpdateClash again. Example: the server reports 7, 7 is stored, the update
            // fails, 6 is stored, and the next poll finds 7 != 6 and retries.
            AppStore(VmApplication.app).currentVersion = version - 1
            initAppEventData("task-update-error", "${e}")
            //刷新yaml列表
            appStore.subscribeUrlUpdate = true
            e.printStackTrace()
        }
    }

    private suspend fun updateLocalClash(active: Profile, version: Int) {
    }

    /**
     * 定时任务: 每隔 jobTimeTaskDelay 查询一次服务器版本, 版本变化时记录新版本并更新配置。
     */
    internal suspend fun timedTaskBlock() {
        // Waits first, so the first check comes one jobTimeTaskDelay after start. Only a Success
        // status is read; data goes through desEncrypt and is then parsed as JSON, and a missing
        // version reads as 0. The version is stored before JobUpdateClash is posted, so the same
        // version is not posted again unless updateClash lowers it. Errors are printed and the
        // loop continues.
        while (AppStore(VmApplication.app).shouldContinueTask) {
            delay(appStore.jobTimeTaskDelay)
            try {
                val json = JSONObject(getCurrentVersionAsync())
                if (json.optString("status") == "Success") {
                    val data = JSONObject(desEncrypt(json.optString("data")))
                    val version = data.optInt("version")
                    if (version != appStore.currentVersion) {
                        appStore.currentVersion = version
                        requests.trySend(Request.JobUpdateClash)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 定时 url test: 每隔 startUrlTestDelay 做一次健康检查并上报节点延迟。
     */
    internal suspend fun urlTestBlock() {
        // Cancellation surfaces as an exception from delay, which the catch also takes; the loop
        // then ends because isActive is false. The first check comes one startUrlTestDelay after
        // start.
        while (currentCoroutineContext().isActive) {
            try {
                delay(appStore.startUrlTestDelay)
                runHealthCheck("url-test")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    internal suspend fun currentVersionBlock(continuation: Continuation<String>) {
        // runCatching wraps the outcome in a Result, so once requestCurrentVersion finishes the
        // continuation is resumed with either its value or its exception.
        continuation.resumeWith(runCatching { requestCurrentVersion(this) })
    }

    internal suspend fun applyVersion(version: Int) {
        CommitClashLocal(this, version).invoke(this)
    }

    /**
     * 抽屉广告: 展示 inst_branch_drawer 广告, 关闭 (或展示失败) 后打开抽屉。
     */
    internal fun showDrawerAd() {
        LolAdWrapper.shared.showAd(this, "inst_branch_drawer", object : LolAdWrapper.LolShowListener {
            override fun closed() {
                requests.trySend(Request.DrawerOpen)
            }

            override fun showFailed(error: LolShowError?) {
                requests.trySend(Request.DrawerOpen)
            }
        })
    }

    /**
     *
     * 显示处理中进度条并执行任务
     */
    private suspend fun withProcessing(executeTask: suspend (suspend (FetchStatus) -> Unit) -> Unit) {
        // Shows a non-cancelable dialog titled processing for the whole task. The task gets a
        // reporter that applies each FetchStatus to the dialog through applyFrom, as loadClash
        // does when it emits FetchConfiguration. The catch only rethrows, so failures still reach
        // the caller, e.g. loadClash's fallback.
        try {
            withModelProgressBar {
                update {
                    isCancelable = false
                }
                apply {
                    setTitle(this@VmHomeActivity.getString(R.string.processing))
                }
                executeTask { status ->
                    update {
                        applyFrom(status)
                    }
                }
            }
        } catch (e: Throwable) {
            throw e
        }
    }

    internal fun ModelProgressBarConfigure.applyFrom(status: FetchStatus) {
        // A configuration fetch shows the first argument with an indeterminate bar. Provider fetch
        // and verifying show a determinate bar from max and progress, so max 4 with progress 1
        // shows a quarter. Other actions leave the dialog unchanged.
        when (status.action) {
            FetchStatus.Action.FetchConfiguration -> {
                text = getString(R.string.format_fetching_configuration, status.args[0])
                isIndeterminate = true
            }

            FetchStatus.Action.FetchProviders -> {
                text = getString(R.string.format_fetching_provider, status.args[0])
                isIndeterminate = false
                max = status.max
                progress = status.progress
            }


            FetchStatus.Action.Verifying -> {
                text = this@VmHomeActivity.getString(R.string.verifying)
                isIndeterminate = false
                max = status.max
                progress = status.progress
            }

            else -> {}
        }
    }

    private fun initialAnimation() {
        // Create an animator (connecting button will slowly enlarge back and forth)
        val enter = enterAnimator ?: ValueAnimator.ofFloat(1.0f, 1.1f).also {
            enterAnimator = it
            it.duration = 800
            it.repeatCount = ValueAnimator.INFINITE // Repeat forever
            it.interpolator = LinearInterpolator() // Linear interpolation
            it.repeatMode = ValueAnimator.REVERSE // Play in reverse
            it.addUpdateListener {
                val value = it.animatedValue as Float
                // Zoom and zoom back repeatedly
                findViewById<RelativeLayout>(R.id.bt_connection).scaleX = value
                findViewById<RelativeLayout>(R.id.bt_connection).scaleY = value
            }
        }

        // Scales the button between 1.0 and 1.1 over 800 ms, reversing forever. The animator is
        // created once and started only when it is not already running, so resetConnectionStatus
        // can call this repeatedly.
        if (!enter.isRunning) {
            // Start the animation (the connection button slowly enlarges repeatedly)
            enter.start()
        }
    }

    /**
     * Progress of rp1 serves as the connection state read by onReceive and activityOnResume: 0 is
     * idle, 100 is connected, and values in between mean an animation is running.
     */
    private val progressValue: Int
        get() = findViewById<CircleProgressBar>(R.id.rp1).progress


    // Whether any connection animator is running
    internal val animationRun: Boolean
        get() {
            // False when no animator has been created yet. Otherwise true if the connect, spin or
            // disconnect animator is running; the home pulse is not counted.
            val animators = mutableListOf<ValueAnimator>()

            // Safely add animators if they are not null
            connectionProgressAnimator?.let { animators.add(it) }
            connectionRotationAnimator?.let { animators.add(it) }
            disconnectionAnimator?.let { animators.add(it) }

            // If there are no animators, return false
            if (animators.isEmpty()) {
                return false
            }

            // Iterate through the list of animators and check if any of them are running
            return animators.any { it.isRunning }
        }

    /**
     * Cancel stops each animator where it is without jumping to its end value. A connect animation
     * cancelled before 90 therefore never posts StartConnectionRotate280.
     */
    private fun connectionEndRotate() {
        // Check if connectionProgressAnimator is not null and it's running, then cancel it
        connectionProgressAnimator?.takeIf { it.isRunning }?.cancel()

        // Check if connectionRotationAnimator is not null and it's running, then cancel it
        connectionRotationAnimator?.takeIf { it.isRunning }?.cancel()
    }


    /**
     * Puts both rings at 100 with rotation 0, so progressValue reads as connected. It also clears
     * isChannelSelectedActivityResult, which ends the quiet period of a channel switch.
     */
    private fun updateConnectionStatus() {
        // connecting 渐变背景
        findViewById<TextView>(R.id.tv_status).setTextResource(R.string.you_are_connected)
        connectionEndRotate()
        findViewById<CircleProgressBar>(R.id.rp1).progress = 100
        findViewById<CircleProgressBar>(R.id.rp2).progress = 100
        // 确保进度条重置到初始位置
        findViewById<CircleProgressBar>(R.id.rp1).rotation = 0F
        findViewById<CircleProgressBar>(R.id.rp2).rotation = 0F
        findViewById<View>(R.id.vConnectionBg).setBackgroundResource(R.drawable.master_drw_main_bg_5)
        findViewById<ImageView>(R.id.ivConnectionCenterImg).setImageResource(R.drawable.master_ic_main_connection)
        uiStore.isChannelSelectedActivityResult = false
    }

    internal fun connectionSuccess() {
        connectionFinish()
    }

    /**
     * Updates the screen, posts ConnectionFinish for the loop and starts the countdown. The
     * reports and the jump run later, when the loop handles that request.
     */
    private fun connectionFinish() {
        updateConnectionStatus()
        requests.trySend(Request.ConnectionFinish)
        showOrHideCountDownTimer(true)
        connectionTime(true)
    }

    /**
     * Returns both rings to 0 with rotation 0, so progressValue reads as idle, and restarts the
     * home pulse.
     */
    private fun resetConnectionStatus() {
        // Not_connected 渐变背景
        findViewById<TextView>(R.id.tv_status).setTextResource(R.string.tap_connection)

        connectionEndRotate()

        findViewById<View>(R.id.vConnectionBg).setBackgroundResource(R.drawable.master_drw_main_bg_3)
        findViewById<ImageView>(R.id.ivConnectionCenterImg).setImageResource(R.drawable.master_ic_main_no_connection)
        // 确保进度条重置到初始位置
        findViewById<CircleProgressBar>(R.id.rp1).rotation = 0F
        findViewById<CircleProgressBar>(R.id.rp2).rotation = 0F
        findViewById<CircleProgressBar>(R.id.rp1).progress = 0
        findViewById<CircleProgressBar>(R.id.rp2).progress = 0
        // 开启首页动画
        initialAnimation()
    }


    internal fun disConnectionFinish() {
        resetConnectionStatus()
    }

    // 连接旋转开始
    internal fun connectionRotate() {
        //链接状态
        findViewById<TextView>(R.id.tv_status).setTextResource(R.string.connecting)

        // 停止首页动画
        enterAnimator?.cancel()
        findViewById<CircleProgressBar>(R.id.rp1).progress = 0
        findViewById<CircleProgressBar>(R.id.rp2).progress = 0

        // The rings fill from 0 to 90 in 1000 ms. The int evaluator truncates, so 90 appears only
        // on the final frame, and each completed run posts StartConnectionRotate280 once. A run
        // still in progress is cancelled and started again from 0.
        val connection = connectionProgressAnimator ?: ValueAnimator.ofInt(0, 90).also {
            connectionProgressAnimator = it
            it.duration = 1000
            it.addUpdateListener { animator ->
                val value = animator.animatedValue as Int
                findViewById<CircleProgressBar>(R.id.rp1).progress = value
                findViewById<CircleProgressBar>(R.id.rp2).progress = value
                if (value == 90) {
                    requests.trySend(Request.StartConnectionRotate280)
                }
            }
        }

        if (connection.isRunning) {
            connection.cancel()
        }
        connection.start()

        // Rotation returns to 0 before the spin starts, so every attempt begins from the same
        // angle.
        findViewById<CircleProgressBar>(R.id.rp1).rotation = 0F
        findViewById<CircleProgressBar>(R.id.rp2).rotation = 0F

        // circle_connected 渐变背景旋转动画
        val spin = connectionRotationAnimator ?: ValueAnimator.ofFloat(0F, 360F).also {
            // One full turn per 1000 ms at constant speed, repeating until connectionEndRotate
            // cancels it.
            connectionRotationAnimator = it
            it.duration = 1000
            // 线性加速器使得速度保持匀速
            it.interpolator = LinearInterpolator()
            it.repeatCount = ValueAnimator.INFINITE // 无限循环
            it.addUpdateListener { animator ->
                val value = animator.animatedValue as Float
                findViewById<CircleProgressBar>(R.id.rp1).rotation = value
                findViewById<CircleProgressBar>(R.id.rp2).rotation = value
            }
        }

        if (spin.isRunning) {
            spin.cancel()
        }
        spin.start()
    }

    // 断开链接动作
    internal fun disconnectionRotate() {

        //断开动画
        connectionEndRotate()

        //链接状态
        findViewById<TextView>(R.id.tv_status).setTextResource(R.string.disconnecting)

        // Stops the connect animators first, then drains both rings from 100 to 0 in 1000 ms,
        // whatever their current value. Reaching 0 posts DisConnectionFinish, whose handler
        // chooses the result screen or the failure dialog.
        val disconnection = disconnectionAnimator ?: ValueAnimator.ofInt(100, 0).also {
            disconnectionAnimator = it
            it.duration = 1000
            it.addUpdateListener { animator ->
                val value = animator.animatedValue as Int

                findViewById<CircleProgressBar>(R.id.rp1).progress = value
                findViewById<CircleProgressBar>(R.id.rp2).progress = value

                if (value == 0) {
                    requests.trySend(Request.DisConnectionFinish)
                }
            }
        }

        if (disconnection.isRunning) {
            disconnection.cancel()
        }
        disconnection.start()
    }

    //销毁
    override fun onDestroy() {
        // Cancels every animator so no update listener changes views or posts requests after
        // destruction. Then it ends version polling and URL testing.
        super.onDestroy()
        enterAnimator?.cancel()
        connectionProgressAnimator?.cancel()
        connectionRotationAnimator?.cancel()
        disconnectionAnimator?.cancel()
        AppStore(VmApplication.app).shouldContinueTask = true
        stopJob()
        // 停止测试任务
        stopUrlTestTimedTask()
    }

    // 分享按钮
    internal fun share() {
        // Sends plain text built from share_content and the package name through the system
        // chooser.
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(
            Intent.EXTRA_TEXT, getString(
                R.string.share_content, packageName
            )
        )
        intent.type = "text/plain"
        startActivity(Intent.createChooser(intent, getString(R.string.share_with)))
    }

    override fun onBackPressed() {

        // A second press within 2000 ms of the first stops the VPN service and ends the process.
        // Example: presses at 0 and 1500 ms exit. A press at 2500 ms only shows the hint again and
        // becomes the new first press.
        if (System.currentTimeMillis() - currentBackPressedTime <= BACK_PRESSED_INTERVAL) {
            stopClashService(this)
            finish()
            exitProcess(0)
        } else {
            currentBackPressedTime = System.currentTimeMillis()
            // 这里是第一次按下返回键的处理逻辑
            Toast.makeText(
                this@VmHomeActivity,
                getString(R.string.tap_twice_to_exit),
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    private fun loadAD() {
        // Starts consent gathering on every call. Each of the two interstitial placements is
        // loaded only when nothing is cached for it.
        googleMobileAdsConsentManager.gatherConsent(this) {}
        val shared = LolAdWrapper.shared
        if (!shared.hasCache("inst_connect")) {
            shared.loadAd(this, "inst_connect")
        }
        //到渠道选择界面
        if (!shared.hasCache("inst_into_select_servers")) {
            shared.loadAd(this,  "inst_into_select_servers")
        }
    }


    /**
     * 连接倒计时
     */
    internal fun connectionTime(isConnection: Boolean) {
        // Always resets timeLeft to initialTime and currentTime to 0. With true, the timer starts
        // only if countDownTimer.mCancelled is set; with false, it is cancelled. Stopping and then
        // starting again therefore gives a fresh full initialTime.
        timeLeft = initialTime
        // 设置新的定时时间
        currentTime = 0L
        countDownTimer.setMillisInFuture(timeLeft)
        // 开始链接
        if (isConnection) {
            // 只有处于取消状态时才重新开始
            if (countDownTimer.mCancelled) {
                countDownTimer.start()
            }
        } else {
            countDownTimer.cancel()
        }
    }

    /**
     * 显示或隐藏倒计时UI界面
     *
     * @param isShow
     */
    internal fun showOrHideCountDownTimer(isShow: Boolean) {
        // Changes visibility only. The timer's own state is set through connectionTime.
        findViewById<LinearLayout>(R.id.countdown_time_layout).visibility = if (isShow) View.VISIBLE else View.GONE
    }


    /**
     * 奖励广告
     */
    internal fun showHour2Reward(){

        // When the activity is not finishing and a reward ad can be shown, it is shown now.
        // Otherwise a loading dialog appears and a reward load starts, with
        // Hour2RewardLoadListener given the dialog. isDialogClose is reset before loading, and the
        // dialog's close button sets it.
        if(isFinishing.not()&&LOLAdsRewardedDispatcher.canShow("reward_connect")){
            //展示广告
            LOLAdsRewardedDispatcher.getShower(this, "reward_connect",object : AdShowListener{
                override fun onAdShown() {
                    VmAnalysisUtil.placeToLogEvent(this@VmHomeActivity, "reward_connect", 5)
                    VmApplication.app.isAdShowing.set(true)

                }

                override fun onAdShowFailed(error: LolShowError?) {
                    VmApplication.app.isAdShowing.set(false)
                    val params = mutableMapOf("param_value" to error?.msg.toString())
                    VmAnalysisUtil.placeToLogEvent(this@VmHomeActivity, "reward_connect", 4, params)

                }

                // Nothing is extended while the countdown is cancelled. Otherwise the timer is
                // cancelled and restarted with currentTime plus getHour2Time(). The add button is
                // then disabled, and a 15000 ms cooldown timer from addTimeCountDownTimer starts.
                override fun onAdRewarded() {
                    VmApplication.app.isAdShowing.set(false)
                    if (countDownTimer.mCancelled) { return }
                    countDownTimer.cancel()
                    // 计算新的定时时间
                    timeLeft = currentTime + getHour2Time()
                    countDownTimer.setMillisInFuture(timeLeft)
                    countDownTimer.start()
                    updateAddTimeBtnState(false)
                    addTimeCountDownTimer(2).start()
                    // 成功增加两小时
                    onCreateAddTimeSuccessDialog("+ 2 Hour")
                }

                override fun onAdClicked() {
                    VmApplication.app.isAdShowing.set(true)
                }

                override fun onAdClosed() {
                    VmApplication.app.isAdShowing.set(false)
                }

                override fun onDelayClosed() {

                }

                override fun onAfterClickClosed() {

                }


            }).showAd()

            return
        }
        isDialogClose = false
        val loadingDialog = onCreateLoadingDialog()
        loadingDialog.show()
        LolAdWrapper.shared.loadRewardAd(this,"reward_connect", Hour2RewardLoadListener(this, loadingDialog))
    }

    /**
     * 广告加载中的Dialog
     *
     * @return Dialog
     */
    private fun onCreateLoadingDialog(): Dialog {
        // Neither back nor an outside touch dismisses it. Only the close button does, and it
        // records the close in isDialogClose.
        val dialogView = layoutInflater.inflate(R.layout.dialog_ad_loading, null)
        val builder =
            AlertDialog.Builder(this)
        builder.setView(dialogView)
        val dialog: AlertDialog = builder.create()
        val window: Window? = dialog.window
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent) //设置窗口背景透明
        }
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialogView.findViewById<LinearLayout>(R.id.close_btn).setOnClickListener {
            isDialogClose = true
            dialog.dismiss()
        }
        return dialog
    }


    /**
     * 更新广告观看按钮
     */
    internal fun updateAddTimeBtnState(state: Boolean) {
        // 按钮变灰
        findViewById<RelativeLayout>(R.id.add_time_2hour_btn).isClickable = state
        // true restores the clickable button with its "AD" text. false greys the button and makes
        // it not clickable, leaving the text as it is.
        if (state) {
            findViewById<RelativeLayout>(R.id.add_time_2hour_btn).setBackgroundResource(R.drawable.draw_add_hour_btn_bg)
            findViewById<TextView>(R.id.hour_2_countdown_tv).text = "AD"
        } else {
            findViewById<RelativeLayout>(R.id.add_time_2hour_btn).setBackgroundResource(R.drawable.draw_add_hour_btn_not_clickable_bg)
        }
    }


    /**
     * 加时按钮的冷却倒计时
     */
    @Suppress("UNUSED_PARAMETER")
    private fun addTimeCountDownTimer(
        type: Int
    ): MyCountDownTimer {
        // type is ignored. Each call makes a new 15000 ms timer for the activity.
        return AddTimeCountDownTimer(this, 15000L)
    }


    /**
     * 增加连接时长成功后进行提示
     * @param time 增加的时长文案
     */
    fun onCreateAddTimeSuccessDialog(time: String) {
        // Dialog with a transparent window whose title shows time, e.g. "+ 2 Hour". Its OK button
        // only dismisses it.
        val dialogView = layoutInflater.inflate(R.layout.dialog_add_connection_time_success, null)
        val builder =
            AlertDialog.Builder(this)
        builder.setView(dialogView)
        val dialog: AlertDialog = builder.create()
        val window: Window? = dialog.window
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent) //设置窗口背景透明
        }
        dialogView.findViewById<TextView>(R.id.dialog_title_tv).text = time
        dialogView.findViewById<TextView>(R.id.ok).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }


}
