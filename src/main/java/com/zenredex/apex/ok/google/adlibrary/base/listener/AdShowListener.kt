package com.zenredex.apex.ok.google.adlibrary.base.listener

/**
 * 广告展示过程回调。
 * # 展示 --> 点击 -- > 关闭 -- > 点击后关闭 -- > 延时关闭
 */
interface AdShowListener {

    fun onAdShown()

    /**
     * 广告销毁的时候会回调（用户离开、点击后离开、自动关闭）
     */
    fun onAdClosed()

    /**
     * 用户获得奖励
     */
    fun onAdRewarded()

    /**
     * 广告点击回调
     */
    fun onAdClicked()

    /**
     * 点击广告后关闭
     */
    fun onAfterClickClosed()

    /**
     * 延迟关闭广告
     */
    fun onDelayClosed()

    /**
     * The error defaults to null, so a show failure can be reported without a LolShowError.
     */
    fun onAdShowFailed(error: LolShowError? = null)
}
