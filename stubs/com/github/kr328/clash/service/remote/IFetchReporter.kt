// Stand-in for the fork's fetchAndValid status hook: the caller emits the steps it wants shown,
// and the service logs them with the fetched URL.
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.core.model.FetchStatus

fun interface IFetchReporter {
    fun emit(status: FetchStatus)
}
