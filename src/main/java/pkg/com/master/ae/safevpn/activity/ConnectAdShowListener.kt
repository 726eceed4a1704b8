/*
 * Reacts to the connect ad's show callbacks: a failed show or a close marks the ad closed, and a
 * close also queues AdClosed for the home activity.
 */
package pkg.com.master.ae.safevpn.activity

import com.zenredex.apex.ok.google.adlibrary.base.listener.LolShowError

import pkg.com.master.ae.safevpn.ads.LolAdWrapper

class ConnectAdShowListener(private val activity: VmHomeActivity) : LolAdWrapper.LolShowListener {
    override fun shown() {
        super.shown()
    }

    override fun showFailed(error: LolShowError?) {
        activity.uiStore.isAdClosed = true
    }

    override fun closed() {
        activity.uiStore.isAdClosed = true
        activity.requests.trySend(VmHomeActivity.Request.AdClosed)
    }
}
