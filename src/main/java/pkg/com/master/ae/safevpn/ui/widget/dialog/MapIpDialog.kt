/*
 * Full-screen map dialog: the constructor inflates the layout, sizes its root to the display in
 * pixels, hides the toolbar icon while keeping its space, and sends close-icon taps to
 * closeMapIpDialog.
 */
package pkg.com.master.ae.safevpn.ui.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.utils.throttleClicks

class MapIpDialog(context: Context, init:(MapIpDialog.()->Unit)) : BaseTipDialog(context){
    var closeMapIpDialog: (()->Unit)? = null

    init {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_ip_map, null)
        setContentView(rootView)
        rootView.layoutParams = rootView.layoutParams.apply {
            width = context.resources.displayMetrics.widthPixels
            height = context.resources.displayMetrics.heightPixels
        }
        findViewById<ImageView>(R.id.toolbar_iv).visibility= View.INVISIBLE

        findViewById<ImageView>(R.id.iv_close_map).throttleClicks(block = {
            closeMapIpDialog?.invoke()
        })
        // The caller's block runs last, on the finished dialog, so it can set closeMapIpDialog or
        // change any view.
        init()
    }
}
