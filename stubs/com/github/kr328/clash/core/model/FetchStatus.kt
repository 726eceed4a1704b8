// Stand-in for Clash for Android's core.model.FetchStatus: one step of a profile fetch
// (args[0] names what is fetched; progress/max for counted steps).
package com.github.kr328.clash.core.model

data class FetchStatus(
    val action: Action,
    val args: List<String> = emptyList(),
    val progress: Int = 0,
    val max: Int = 0
) {
    enum class Action {
        FetchConfiguration, FetchProviders, Verifying
    }
}
