// Stand-in for Clash for Android's common.Global: the application the library works in.
package com.github.kr328.clash.common

import android.app.Application

object Global {
    lateinit var application: Application
        private set

    fun init(application: Application) {
        this.application = application
    }

    /**
     * Nothing is held beyond the application reference, so there is nothing to release.
     */
    fun destroy() {
    }
}
