/*
 * Launch and return screen that uses the intent action to decide whether to route onward or show a
 * splash ad.
 */
package pkg.com.master.ae.safevpn.activity

import android.content.Intent
import com.zenredex.apex.ok.google.adlibrary.base.listener.LolShowError
import org.jetbrains.anko.startActivity
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.ads.LolAdWrapper

/**
 * 启动页
 * 从桌面启动：未同意隐私协议进隐私页，已同意直接进首页，并预加载开屏广告；
 * 从后台回到前台（VmBaseActivity 打开的重进页）：有缓存的开屏广告就展示，关闭后回到原页面。
 */
class VmSplashActivity : VmBaseActivity() {

    override suspend fun main() {
        setContentView(R.layout.activity_splash)
        // Only a launcher start carries ACTION_MAIN. Any other action takes the ad branch.
        if (intent.action == Intent.ACTION_MAIN) {
            // Loading starts before routing and finish, so an ad can be cached for the next return
            // to the foreground.
            LolAdWrapper.shared.loadAdIfNotCached(this, "inst_splash")
            if (appStore.isAgreePrivacy) {
                startActivity<VmHomeActivity>()
            } else {
                startActivity<VmSplashPrivacyAct>()
            }
            finish()
        } else {
            LolAdWrapper.shared.showAdIfCached(this, "inst_splash", object : LolAdWrapper.LolShowListener {
                override fun closed() {
                    finish()
                }

                // A failed show also finishes the screen, so a missing ad never leaves the user
                // stuck on the splash.
                override fun showFailed(error: LolShowError?) {
                    finish()
                }
            })
        }
    }
}
