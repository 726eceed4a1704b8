/*
 * Collects feedback from five checkboxes, a detail field and an email field, and reports it as two
 * analytics events. The submit button first asks inspectChecked whether any checkbox is ticked. If
 * none is, it shows a prompt toast and the screen stays open. Otherwise it builds both strings,
 * logs them, shows a success toast and finishes.
 */
package pkg.com.master.ae.safevpn.activity

import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.utils.VmAnalysisUtil
import pkg.com.master.ae.safevpn.utils.throttleClicks

class VmFeedbackActivity : VmBaseActivity() {
    override suspend fun main() {
        setContentView(R.layout.master_activity_feedback)
        initView()
    }

    fun initView() {
        findViewById<RelativeLayout>(R.id.rlStart).throttleClicks( block = {
            finish()
        })

        findViewById<TextView>(R.id.submitBtn).throttleClicks( block = {
            if (inspectChecked()) {
                val textParams = HashMap<String,String>()
                // param_value gets the digit of each ticked box in order. param_text gets each box
                // label and any non-empty text field, with every piece prefixed by a pipe.
                // Example: boxes 2 and 4 ticked with detail "slow" give param_value "24" and
                // param_text "|<label 2>|<label 4>|slow".
                var param_value = ""
                var param_text = ""
                if (findViewById<CheckBox>(R.id.checkBoxBtn1).isChecked) {
                    param_value += "1"
                    param_text += "|" + findViewById<CheckBox>(R.id.checkBoxBtn1).text
                }
                if (findViewById<CheckBox>(R.id.checkBoxBtn2).isChecked) {
                    param_value += "2"
                    param_text += "|" + findViewById<CheckBox>(R.id.checkBoxBtn2).text
                }
                if (findViewById<CheckBox>(R.id.checkBoxBtn3).isChecked) {
                    param_value += "3"
                    param_text += "|" + findViewById<CheckBox>(R.id.checkBoxBtn3).text
                }
                if (findViewById<CheckBox>(R.id.checkBoxBtn4).isChecked) {
                    param_value += "4"
                    param_text += "|" + findViewById<CheckBox>(R.id.checkBoxBtn4).text
                }
                if (findViewById<CheckBox>(R.id.checkBoxBtn5).isChecked) {
                    param_value += "5"
                    param_text += "|" + findViewById<CheckBox>(R.id.checkBoxBtn5).text
                }

                if (findViewById<EditText>(R.id.editDetail).text.isNotEmpty()) {
                    param_text += "|" + findViewById<EditText>(R.id.editDetail).text
                }
                // Detail and email are appended in the same pipe format with no marker, so when
                // only one of them is filled the text does not show which field it came from.
                if (findViewById<EditText>(R.id.editEmail).text.isNotEmpty()) {
                    param_text += "|" + findViewById<EditText>(R.id.editEmail).text
                }

                // Both events use the key param_value: this one carries the text, and the next one
                // carries the digits.
                textParams["param_value"] = param_text
                VmAnalysisUtil.logEvent(this,"feed_back_content_all", textParams)

                val optionParams = HashMap<String,String>()
                optionParams["param_value"] = param_value
                VmAnalysisUtil.logEvent(this,"feed_back_content_options", optionParams)

                Toast.makeText(this,getString(R.string.upload_successful),Toast.LENGTH_SHORT).show()
                finish()
            } else {
                Toast.makeText(this,getString(R.string.feed_back_prompt),Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Only the checkboxes count: with just the detail or email filled, this returns false and
     * submission is refused.
     */
    fun inspectChecked(): Boolean{
        return findViewById<CheckBox>(R.id.checkBoxBtn1).isChecked
                || findViewById<CheckBox>(R.id.checkBoxBtn2).isChecked
                || findViewById<CheckBox>(R.id.checkBoxBtn3).isChecked
                || findViewById<CheckBox>(R.id.checkBoxBtn4).isChecked
                || findViewById<CheckBox>(R.id.checkBoxBtn5).isChecked
    }
}
