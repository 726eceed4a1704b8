/*
 * Progress tip dialog that spins its progress image from construction onward; its init block is
 * optional and runs last, after the animation has started.
 */
package pkg.com.master.ae.safevpn.ui.widget.dialog

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.widget.ImageView
import pkg.com.master.ae.safevpn.R

class RewardInProcessDialog(context: Context, init: (RewardInProcessDialog.() -> Unit)?=null): BaseTipDialog(context) {

    init {
        setContentView(R.layout.dialog_reward_in_process)
        initDialog()
        //设置旋转动画
        var progressView = findViewById<ImageView>(R.id.iv_progress)
        // One full turn every 300 ms, linear because the interpolator is null, repeating forever.
        ObjectAnimator.ofFloat(progressView, "rotation", 0f, 360f).apply {
            end()
            duration = 300
            interpolator = null
            repeatCount = ValueAnimator.INFINITE
        }.start()
        // The block is nullable, so it is called through invoke with the dialog passed in as
        // receiver.
        init?.invoke(this)
    }
}
