// Stand-in for Clash for Android's service.remote.IFetchObserver: receives each step of a commit.
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.core.model.FetchStatus

fun interface IFetchObserver {
    fun updateStatus(status: FetchStatus)
}
