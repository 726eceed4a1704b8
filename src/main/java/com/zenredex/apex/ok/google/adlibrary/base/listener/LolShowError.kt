/*
 * Represents why an ad could not be shown, keeping a message and an optional raw error object. The
 * companion holds fixed reason texts, such as missing, unusable or expired cache and an unmet
 * minimum show interval.
 */
package com.zenredex.apex.ok.google.adlibrary.base.listener

import com.zenredex.apex.ok.google.adlibrary.bean.AdType

data class LolShowError(val msg: String = "", val obj: Any? = null) {

    companion object {
        const val NO_CACHE = "没有缓存"

        const val CACHE_INVALID = "缓存不可用"

        const val CACHE_EXPIRED = "缓存过期"

        const val AD_NOT_ENABLED = "广告开关已关闭"

        const val CONTEXT_INVALID = "上下文不可用"

        const val NOT_MATCH_MIN_INTERVAL = "未满足最小展示间隔"

        /**
         * 构建
         * @param msg 错误信息
         */
        fun build(msg: String): LolShowError {
            // Wraps the given text in the same dashed banner layout as load errors, under a
            // show-error heading; obj is left null.
            return LolShowError(
                "--------------------------------------\n" + "| # 广告显示错误\n" + "| msg: $msg\n" + "--------------------------------------"
            )
        }

        /**
         * 构建
         * @param placement 广告位名称
         * @param adid 广告id
         * @param adType 广告类型
         * @param errorObj 广告错误对象
         */
        fun build(placement: String, adid: String?, adType: AdType, errorObj: Any? = null): LolShowError {
            var msg = "--------------------------------------\n" + "| # 广告显示错误\n"
            msg += "| 广告位[$placement] type[${adType.rawValue}] adID[$adid]\n"

            // The class name and details lines appear only for a non-null error object, so the
            // four-argument build without one yields a three-line banner.
            if (errorObj != null) {
                msg += "| 错误类型[${errorObj.javaClass.simpleName}]\n"
                msg += "| 详情：$errorObj\n"
            }

            msg += "--------------------------------------"
            return LolShowError(msg, errorObj)
        }
    }

}
