// Part of the Clash for Android stand-in: the bound service handing out the two managers
// (in-process, so the binder is the IRemoteService itself).
package com.github.kr328.clash.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.remote.IRemoteService

class RemoteService : Service() {
    private val binder by lazy {
        val profiles = ProfileManager(this)
        val clash = ClashManager(this, profiles)
        object : Binder(), IRemoteService {
            override fun clash(): IClashManager = clash
            override fun profile(): IProfileManager = profiles
        }
    }

    override fun onBind(intent: Intent): IBinder = binder
}
