// Stand-in for Google's User Messaging Platform entry point (com.google.android.ump, not served
// here). One consent state per process; forms are never required, so they dismiss with no error.
package com.google.android.ump

import android.app.Activity
import android.content.Context

object UserMessagingPlatform {
    private val consentInformation = object : ConsentInformation {
        private var updated = false

        override fun requestConsentInfoUpdate(
            activity: Activity,
            params: ConsentRequestParameters,
            onConsentInfoUpdateSuccessListener: ConsentInformation.OnConsentInfoUpdateSuccessListener,
            onConsentInfoUpdateFailureListener: ConsentInformation.OnConsentInfoUpdateFailureListener
        ) {
            updated = true
            // Succeeds synchronously with no network call; the SDK answers asynchronously after
            // contacting its server.
            onConsentInfoUpdateSuccessListener.onConsentInfoUpdateSuccess()
        }

        override fun reset() {
            updated = false
        }

        // Kept only in memory; the SDK persists consent state across launches.
        override fun canRequestAds(): Boolean = updated

        override val privacyOptionsRequirementStatus: ConsentInformation.PrivacyOptionsRequirementStatus
            get() = if (updated) ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED
            else ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN
    }

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = consentInformation

    @JvmStatic
    fun loadAndShowConsentFormIfRequired(
        activity: Activity,
        listener: ConsentForm.OnConsentFormDismissedListener
    ) = listener.onConsentFormDismissed(null)

    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) =
        listener.onConsentFormDismissed(null)
}
