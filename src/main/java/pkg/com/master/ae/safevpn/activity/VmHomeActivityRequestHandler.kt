/*
 * Turns each request from the home activity's request channel into work on that activity, keeping
 * most state in uiStore and appStore. Several flags are set in one branch and read in another, so
 * the order of requests matters: a disconnect the user clicked is marked before the service stops,
 * and the jump check runs after both the connect animation and the ad finish.
 */
package pkg.com.master.ae.safevpn.activity

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.util.getImportedDir
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.VmApplication
import pkg.com.master.ae.safevpn.api.LuxCommonVpnUtil
import pkg.com.master.ae.safevpn.api.VmHttpUtil
import pkg.com.master.ae.safevpn.clash.store.AppStore
import pkg.com.master.ae.safevpn.clash.util.stopClashService
import pkg.com.master.ae.safevpn.clash.util.withProfile
import pkg.com.master.ae.safevpn.utils.VmAnalysisUtil

internal suspend fun VmHomeActivity.handleRequest(request: VmHomeActivity.Request) {
    when (request) {
        VmHomeActivity.Request.StartConnectionRotate280 -> {
            startConnectionClash(uiStore.currentlyNodeName)
        }

        // Type 1 means the optimal node was picked automatically and type 2 means it was chosen by
        // hand; this value is passed to testNetwork.
        VmHomeActivity.Request.ConnectionFinish -> {
            if (uiStore.isAutoOptimal) {
                uiStore.connectionType = 1
            } else {
                uiStore.connectionType = 2
            }
            // The bean and the copy in allNodeList are taken before optimalList is cleared below,
            // so the delayed test still has the nodes.
            val bean = findOptimalBeanWithMinDelay(optimalList)
            allNodeList.clear()
            allNodeList.addAll(optimalList)
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    // Waits 5 seconds on an IO thread before testing, so the UI coroutine is not
                    // blocked.
                    Thread.sleep(5000)
                    testNetwork(
                        uiStore.connectionType,
                        bean,
                        randomUUID,
                        pingTestMillisecond,
                        allNodeList
                    )
                }
            }
            optimalList.clear()
            // Type 1 runs a single health check, type 2 starts the repeating URL test, and any
            // other value runs neither.
            if (appStore.startUrlTestType == 1) {
                healthCheckInfo("click")
            } else if (appStore.startUrlTestType == 2) {
                startUrlTestTimedTask()
            }
            // AdClosed runs the same check, so the jump is tried after both the animation and the
            // ad close, in whichever order they arrive.
            uiStore.isAnimationFinished = true
            checkAndPerformJump()
        }

        VmHomeActivity.Request.AdClosed -> {
            checkAndPerformJump()
        }

        VmHomeActivity.Request.DisConnectionFinish -> {
            // The disconnected node is reported once per stop; resetting the flag stops later
            // disconnects from reporting it again.
            if (uiStore.isClashStop) {
                LuxCommonVpnUtil.shared.reportDisconnectedNode(randomUUID, uiStore.isAutoOptimal)
                uiStore.isClashStop = false
            }
            disConnectionFinish()
            // Only a disconnect started by ConnectionBtn opens the result page; any other
            // disconnect shows the failure dialog.
            if (uiStore.isClickDisconnect) {
                uiStore.isClickDisconnect = false
                jumpResult(3)
            } else{
                createConnectionFailedDialog()
            }
        }

        VmHomeActivity.Request.DialogConnectionFailedBtn -> {
            initClashData()
        }

        VmHomeActivity.Request.StartChannelSelected -> {
            val url = if (appStore.isUseLocal) {
                getImportedDir(this@handleRequest).absolutePath + "/${appStore.currentLocalYamlUrl}"
            } else {
                getImportedDir(this@handleRequest).absolutePath + "/${appStore.currentServerYamlUrl}"
            }
            // The encrypted config sits inside the profile directory; if it is missing or no
            // active value is set, the failure dialog is shown instead of the channel list.
            val configFile = File("${url}/config.yaml.enc")
            if (active == null || !configFile.exists()) {
                createConnectionFailedDialog()
            } else {
                startVmChannelSelectedActivity()
            }
        }

        VmHomeActivity.Request.ConnectionBtn -> {
            // Taps are ignored while the connect animation runs; otherwise the button stops a
            // running service or starts connecting.
            if (!animationRun) {
                if (clashRunning) {
                    uiStore.isClickDisconnect = true
                    uiStore.isChannelSelectedActivityResult = false
                    stopClashService(this)
                    VmAnalysisUtil.logEvent(this, "disconnect_click")
                } else {
                    connectionRotate()
                    VmAnalysisUtil.logEvent(this, "smart_location_click")
                }
            }
        }

        VmHomeActivity.Request.DrawerOpen -> {
            if (findViewById<DrawerLayout>(R.id.root).isDrawerOpen(GravityCompat.START)) {
                findViewById<DrawerLayout>(R.id.root).closeDrawer(GravityCompat.START)
            } else {
                findViewById<DrawerLayout>(R.id.root).openDrawer(GravityCompat.START)
            }
        }

        VmHomeActivity.Request.TryAgain -> {
            // With no network the request does nothing, so the error layout stays visible.
            if (VmHttpUtil.mInstance.isNetworkAvailable(this@handleRequest)) {
                showNotworkErrorLayout(false)
                initClashData()
            }
        }


        VmHomeActivity.Request.JobUpdateClash -> {
            var profile: Profile? = null
            withProfile {
                var currentServerYamlUrl = appStore.currentServerYamlUrl

                // No server profile yet: create one from the subscribe url
                if (currentServerYamlUrl.isEmpty()){
                    val name = "VpnMaster${appStore.currentVersion}"
                    val create = create(Profile.Type.Url, name)
                    patch(create, name, appStore.subscribeUrl, 0)
                    currentServerYamlUrl = create.toString()
                }

                // UUID.fromString throws IllegalArgumentException if the stored value is not a
                // valid UUID.
                profile = queryByUUID(UUID.fromString(currentServerYamlUrl))
            }
            // A null profile skips the update; the node setting and version are read from a new
            // AppStore.
            profile?.let {
                updateClash(it,
                    AppStore(VmApplication.app).updateClashGetNode,
                    AppStore(VmApplication.app).currentVersion)
            }
        }

        VmHomeActivity.Request.AddHour2ConnectionTime -> {
            // The reward is offered only while the service is running.
            if (clashRunning){
                VmAnalysisUtil.logEvent(this@handleRequest, "event_add_hour2_click")
                showHour2Reward()
            }
        }
    }
}
