// Stand-in for Google's User Messaging Platform (com.google.android.ump, not served here): no
// consent form is ever required, the info update succeeds at once, and ads may then be requested.
package com.google.android.ump

import android.app.Activity

/**
 * Lacks the SDK's getConsentStatus and isConsentFormAvailable.
 */
interface ConsentInformation {
    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onConsentInfoUpdateSuccessListener: OnConsentInfoUpdateSuccessListener,
        onConsentInfoUpdateFailureListener: OnConsentInfoUpdateFailureListener
    )

    fun reset()

    fun canRequestAds(): Boolean

    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus

    enum class PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }
}
