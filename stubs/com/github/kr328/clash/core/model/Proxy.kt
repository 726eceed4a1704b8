// Stand-in for Clash for Android's core.model.Proxy: one member of a proxy group. delay is in
// milliseconds: 0 = not measured yet, Proxy.DELAY_FAILED = the server could not be reached.
package com.github.kr328.clash.core.model

data class Proxy(val name: String, val type: Type, val delay: Long) {
    enum class Type {
        Direct, Reject, Selector, URLTest, Fallback, LoadBalance,
        Shadowsocks, ShadowsocksR, Snell, Socks5, Http, Vmess, Vless, Trojan,
        Hysteria, Hysteria2, Tuic, WireGuard, Unknown
    }

    companion object {
        const val DELAY_FAILED = 65535L
    }
}
