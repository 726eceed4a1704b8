/*
 * Bottom sheet for choosing a protocol or mode: the constructor inflates a screen-wide layout,
 * anchors the window to the bottom with its own animation, allows closing by outside touch and
 * runs the caller's init block. Row click handlers are attached in onCreate, so they exist only
 * once the dialog is first shown. Every row passes its view id through dealClick to the single
 * callback, and nothing here dismisses the dialog after a tap.
 */
package pkg.com.master.ae.safevpn.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.utils.throttleClicks

class ProtocolDialog(context: Context, init: (ProtocolDialog.() -> Unit)) : Dialog(context, R.style.ProtocolDialog) {
    /**
     * Receives the id of the tapped row; while it is null, taps do nothing.
     */
    var callback:((viewId:Int)->Unit)?=null
    init {
        var rootView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_protocol_select, null)
        setContentView(rootView)
        rootView.layoutParams = rootView.layoutParams.apply {
            width = context.resources.displayMetrics.widthPixels
        }
        window?.setGravity(Gravity.BOTTOM)
        setCanceledOnTouchOutside( true)
        window?.setWindowAnimations(R.style.ProtocolDialog_Animation)
        init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initMenuClick()
    }

    /**
     * Each row passes its own id from the app's R, so callback handlers must compare
     * against those ids.
     */
    fun initMenuClick(){
        /** 配置菜单标题*/
        findViewById<ConstraintLayout>(R.id.cl_protocol_title_ok).throttleClicks(block = {
            dealClick(R.id.cl_protocol_title_ok)
        })
        /** 自动选择协议 */
        findViewById<ConstraintLayout>(R.id.cl_auto_select).throttleClicks(block = {
            dealClick(R.id.cl_auto_select)
        })
        /** 游戏模式选择 */
        findViewById<ConstraintLayout>(R.id.cl_game_mode_select).throttleClicks(block = {
            dealClick(R.id.cl_game_mode_select)
        })
        /** ss协议*/
        findViewById<ConstraintLayout>(R.id.ssw).throttleClicks(block = {
            dealClick(R.id.ssw)
        })
        /** tcp协议*/
        findViewById<ConstraintLayout>(R.id.tcp).throttleClicks(block = {
            dealClick(R.id.tcp)
        })
        /** openvpn协议*/
        findViewById<ConstraintLayout>(R.id.openvpn).throttleClicks(block = {
            dealClick(R.id.openvpn)
        })
        /** trojan */
        findViewById<ConstraintLayout>(R.id.cl_trojan).throttleClicks(block = {
            dealClick(R.id.cl_trojan)
        })
    }

    /**
     * Single exit point for all row clicks; callback is read at tap time, so replacing it later
     * takes effect on the next tap.
     */
    fun dealClick(viewId:Int){
        callback?.invoke(viewId)
    }
}
