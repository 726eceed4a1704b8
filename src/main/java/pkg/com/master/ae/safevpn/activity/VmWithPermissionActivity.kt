/*
 * Reuses the splash layout to show the policy-reasons text and a visible exit button that finishes
 * the activity. Back presses are swallowed, so the button is the only way to leave this screen.
 */
package pkg.com.master.ae.safevpn.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import pkg.com.master.ae.safevpn.R

class VmWithPermissionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        doNotEnter()
    }

    fun doNotEnter(){
        findViewById<TextView>(R.id.splash_content).text = getString(R.string.policy_reasons)
        findViewById<TextView>(R.id.exit_btn).visibility = View.VISIBLE
        findViewById<TextView>(R.id.exit_btn).setOnClickListener {
            finish()
        }
    }

    /**
     * Empty body: the system back action is ignored here.
     */
    override fun onBackPressed() {

    }
}
