/*
 * Reacts to the two-hour reward ad loading: on success it shows the reward unless the activity's
 * dialog was closed, and in either outcome it dismisses the given dialog.
 */
package pkg.com.master.ae.safevpn.activity

import android.app.Dialog

import com.zenredex.apex.ok.google.adlibrary.base.listener.LolLoadError

import pkg.com.master.ae.safevpn.ads.LolAdWrapper

class Hour2RewardLoadListener(
    private val activity: VmHomeActivity,
    private val dialog: Dialog
) : LolAdWrapper.LoLLoadListener {
    override fun loadFailed(error: LolLoadError?) {
        dialog.dismiss()
    }

    override fun loaded() {
        if (!activity.isDialogClose){
            activity.showHour2Reward()
        }
        dialog.dismiss()
    }
}
