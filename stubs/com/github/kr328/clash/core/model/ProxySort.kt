// Stand-in for Clash for Android's core.model.ProxySort: how a proxy group's members are ordered.
package com.github.kr328.clash.core.model

enum class ProxySort {
    Default, Title, Delay
}
