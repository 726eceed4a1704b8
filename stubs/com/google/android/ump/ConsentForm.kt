// Stand-in for UMP's consent form callbacks (com.google.android.ump, not served here).
package com.google.android.ump

interface ConsentForm {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}
