// Stand-in for UMP's request parameters and debug settings (com.google.android.ump, not served
// here): plain holders built by their builders.
package com.google.android.ump

import android.content.Context

class ConsentRequestParameters private constructor(val consentDebugSettings: ConsentDebugSettings?) {
    class Builder {
        private var debugSettings: ConsentDebugSettings? = null

        fun setConsentDebugSettings(settings: ConsentDebugSettings?) = apply { debugSettings = settings }

        fun build() = ConsentRequestParameters(debugSettings)
    }
}

class ConsentDebugSettings private constructor() {
    /**
     * No geography or test-device setters here, unlike the SDK.
     */
    class Builder(context: Context) {
        fun build() = ConsentDebugSettings()
    }
}
