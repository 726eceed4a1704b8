// Stand-in for Clash for Android's core.model.ProxyGroup: a group's members and the one in use.
package com.github.kr328.clash.core.model

data class ProxyGroup(val proxies: List<Proxy>, val now: String)
