/*
 * Shows a full-width menu pinned to the top of the screen with its own window animation. Each menu
 * row, and the hide icon, reports its view id to callback and then hides the dialog. Views are
 * inflated in init, and click handlers are attached in onCreate after super, which runs when the
 * dialog is first shown.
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

/**
 * Menu selection click callback
 * */
typealias MenuSelectCallBack = (Int) -> Unit

/**
 * callback receives the id of the tapped view, for example R.id.cl_menu_item_rate_us.
 */
class BottomSheetDialog(context: Context, val callback: MenuSelectCallBack) :
    Dialog(context, R.style.BottomSheetDialog) {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_sheet, null)
        setContentView(view)

        // Set the dialog width to match the screen width
        val layoutParams = view.layoutParams
        // layoutParams is read only after setContentView because a view inflated with a null
        // parent has no layout params until it is attached.
        layoutParams.width = context.resources.displayMetrics.widthPixels
        view.layoutParams = layoutParams

        // Set the dialog gravity to top
        window?.setGravity(Gravity.TOP)

        // Make the dialog cancellable on outside touch
        setCanceledOnTouchOutside(true)

        // Set the animation style for the dialog
        getWindow()?.setWindowAnimations(R.style.BottomSheetDialog_Animation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initMenuClick()
    }

    /**
     * This needs the content view set in init, or every findViewById lookup here fails.
     */
    fun initMenuClick() {
        // Click events
        findViewById<ConstraintLayout>(R.id.cl_menu_item_app_using_vpn).throttleClicks {
            dealClick(R.id.cl_menu_item_app_using_vpn)
        }
        findViewById<ConstraintLayout>(R.id.cl_menu_item_rate_us).throttleClicks {
            dealClick(R.id.cl_menu_item_rate_us)
        }
        findViewById<ConstraintLayout>(R.id.cl_menu_item_feedback).throttleClicks {
            dealClick(R.id.cl_menu_item_feedback)
        }
        findViewById<ConstraintLayout>(R.id.cl_menu_item_share).throttleClicks {
            dealClick(R.id.cl_menu_item_share)
        }
        findViewById<ConstraintLayout>(R.id.cl_menu_item_settings).throttleClicks {
            dealClick(R.id.cl_menu_item_settings)
        }
        findViewById<ConstraintLayout>(R.id.iv_hide_menu).throttleClicks {
            dealClick(R.id.iv_hide_menu)
        }
    }

    fun dealClick(viewId: Int) {
        callback.invoke(viewId)
        // The callback runs before hide(), so the caller acts while the dialog is still up. hide()
        // keeps this instance, so it can be shown again.
        hide()
    }
}
