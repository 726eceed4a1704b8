/*
 * Represents an ad load failure as a message plus an optional raw error object, and builds framed
 * multi-line messages for it. Callers either pass one of the companion's fixed reason texts to the
 * one-argument build, which wraps it in a dashed banner, or pass placement, ad id and type to the
 * four-argument build.
 */
package com.zenredex.apex.ok.google.adlibrary.base.listener

import com.zenredex.apex.ok.google.adlibrary.bean.AdType

data class LolLoadError(val msg: String = MSG_TEMPLATE, val obj: Any? = null) {

    companion object {

        const val ID_LOAD_EMPTY_LIST = "广告加载id列表为空(ad id list is empty)"

        const val CONFIG_INVALID = "广告参数无效"

        const val AD_NOT_ENABLED = "广告开关已关闭"

        const val AD_LOAD_TIME_OUT = "加载广告超时(load ad time out)"

        const val AD_INNER_ERROR = "广告商返回加载错误"

        const val ID_LOAD_HIT_MAX = "广告加载达到最大值(load over)"

        const val INNER_ALL_FAIL = "inner all failed"

        const val MSG_TEMPLATE = ""


        /**
         * Only the message is framed here; obj stays null.
         */
        fun build(msg: String): LolLoadError {
            return LolLoadError(
                "--------------------------------------\n" + "| # 广告加载错误\n" + "| msg: $msg\n" + "--------------------------------------"
            )
        }

        /**
         * 构建
         * @param placement 广告位名称
         * @param adid 广告id
         * @param adType 广告类型
         * @param errorObj 广告错误对象
         */
        fun build(placement: String, adid: String?, adType: AdType, errorObj: Any? = null): LolLoadError {
            var msg = "--------------------------------------\n" + "| # 广告加载错误\n"
            msg += "| 广告位[$placement] type[${adType.rawValue}] adID[$adid]\n"

            // The error's simple class name and toString are added only when an error object
            // exists; with null, the banner holds just the placement, type and id line.
            if (errorObj != null) {
                msg += "| 错误类型[${errorObj.javaClass.simpleName}]\n"
                msg += "| 详情：$errorObj\n"
            }

            msg += "--------------------------------------"
            return LolLoadError(msg, errorObj)
        }
    }
}
