/*
 * Wraps the User Messaging Platform consent flow behind one process-wide instance obtained through
 * getInstance. gatherConsent first refreshes consent info, then loads and shows the consent form
 * when the platform requires it, and reports either outcome through a single listener with a
 * nullable error. canRequestAds and isPrivacyOptionsRequired read the same ConsentInformation that
 * gatherConsent updates, so callers check them after the listener fires.
 */
package pkg.com.master.ae.safevpn.ads

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * Google Mobile Ads 同意管理器
 *
 * @param context Android上下文
 */
class GoogleMobileAdsConsentManager private constructor(context: Context) {

    /**
     * 获取 ConsentInformation.
     */
    private val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)

    /**
     * 重置同意状态
     */
    fun reset() {
        // Clears the stored consent status, so the next gatherConsent works from a fresh state.
        consentInformation.reset()
    }

    /**
     * 检查是否可以请求广告
     */
    val canRequestAds: Boolean
        get() = consentInformation.canRequestAds()

    /**
     * 检查隐私选项表单是否需要显示
     */
    val isPrivacyOptionsRequired: Boolean
        get() = consentInformation.privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    /**
     * 收集用户同意信息
     * @param activity 当前Activity
     * @param onConsentGatheringCompleteListener 同意收集完成监听器
     */
    fun gatherConsent(
        activity: Activity,
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener
    ) {
        // The debug settings set no test device or geography; they are only attached to the
        // request parameters.
        val debugSettings = ConsentDebugSettings.Builder(activity)
            .build()

        val params = ConsentRequestParameters.Builder()
            .setConsentDebugSettings(debugSettings)
            .build()

        // On success the listener is called from the form callback with that step's error; if the
        // info update itself fails, the listener gets the update error instead, so callers handle
        // both outcomes in one place.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                // 成功回调
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { loadAndShowError ->
                    onConsentGatheringCompleteListener.consentGatheringComplete(loadAndShowError)
                }
            },
            { requestConsentError ->
                // 失败回调
                onConsentGatheringCompleteListener.consentGatheringComplete(requestConsentError)
            }
        )
    }

    /**
     * 显示隐私选项表单
     * @param activity 当前Activity
     * @param onConsentFormDismissedListener 表单关闭监听器
     */
    fun showPrivacyOptionsForm(
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener
    ) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener)
    }

    /** 同意收集完成监听器接口 */
    fun interface OnConsentGatheringCompleteListener {
        /**
         * A null error means gathering finished without a request or form error.
         */
        fun consentGatheringComplete(error: FormError?)
    }

    companion object {
        @Volatile
        private var instance: GoogleMobileAdsConsentManager? = null

        /**
         * This is double-checked locking. The volatile read skips the lock once the instance
         * exists, and the second check inside synchronized stops two threads from building
         * separate instances. Only the first call's context is used.
         */
        fun getInstance(context: Context): GoogleMobileAdsConsentManager =
            instance ?: synchronized(this) {
                instance ?: GoogleMobileAdsConsentManager(context).also { instance = it }
            }
    }
}
