/*
 * Small helpers that create empty mutable collections and adjust lists.
 */
package com.dralarex.shadowsocks.utils

fun <T> emptyMutableList(): MutableList<T> {
    return emptyList<T>().toMutableList()
}

fun <T> emptyMutableSet(): MutableSet<T> {
    return emptySet<T>().toMutableSet()
}

fun <K, V> emptyMutableMap(): MutableMap<K, V> {
    return emptyMap<K, V>().toMutableMap()
}

fun <T : Long> Iterable<T>.toIntList(): List<Int> {
    return map { it.toInt() }
}

/**
 * Throws on an empty list, since lastIndex is then -1.
 */
fun <T> MutableList<T>.setLast(data: T) {
    set(lastIndex, data)
}
