/*
 * Shows the About screen: main() inflates the layout and initView wires it. The header shows only
 * the start icon, and its row closes the screen. The privacy-policy and terms rows each open
 * VmWebActivity with a title and a URL taken from WebURL.
 */
package pkg.com.master.ae.safevpn.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko.startActivity
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.WebURL
import pkg.com.master.ae.safevpn.utils.VmAnalysisUtil
import pkg.com.master.ae.safevpn.utils.throttleClicks

class VmAboutActivity : VmBaseActivity() {
    override suspend fun main() {
        setContentView(R.layout.master_activity_about)
        initView()
    }

    fun initView() {
        findViewById<ImageView>(R.id.ivStart).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivEnd).visibility = View.GONE

        findViewById<RelativeLayout>(R.id.rlStart).throttleClicks(block = {
            finish()
        })

        findViewById<TextView>(R.id.tvTitle).setText(R.string.about)
        // The version shown is the fixed text 1.5.6 inserted into the version_name format string.
        findViewById<TextView>(R.id.tv_version).text = getString(R.string.version_name, "1.5.6")
        // Only this row logs an analytics event before it opens the page.
        findViewById<LinearLayout>(R.id.cl_privacy_policy).throttleClicks( block = {
            VmAnalysisUtil.logEvent(this,"privacy_policy_click")
            startActivity<VmWebActivity>(VmWebActivity.TITLE to getString(R.string.privacy_policy), VmWebActivity.CONTENT_URL to WebURL.PRIVACY_POLICY)
        })
        findViewById<LinearLayout>(R.id.cl_terms_of_service).throttleClicks( block = {
            startActivity<VmWebActivity>(VmWebActivity.TITLE to getString(R.string.terms_of_service), VmWebActivity.CONTENT_URL to WebURL.TERMS_OF_SERVICE)
        })
    }
}
