// Stand-in for Clash for Android's service.remote.IRemoteService: what the bound service hands out.
package com.github.kr328.clash.service.remote

interface IRemoteService {
    fun clash(): IClashManager
    fun profile(): IProfileManager
}
