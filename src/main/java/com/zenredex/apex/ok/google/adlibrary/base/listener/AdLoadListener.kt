/*
 * Callback contract for ad loading: success, or failure with optional error.
 */
package com.zenredex.apex.ok.google.adlibrary.base.listener

interface AdLoadListener {
    fun onAdLoaded()

    fun onAdLoadFailed(error: LolLoadError? = null)
}
