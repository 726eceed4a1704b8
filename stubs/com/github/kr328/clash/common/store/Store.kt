// Stand-in for Clash for Android's common.store (not served by any registry): typed
// SharedPreferences-backed property delegates, written from the app's AppStore/UiStore calls.
package com.github.kr328.clash.common.store

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

interface StoreProvider {
    val preferences: SharedPreferences
}

fun SharedPreferences.asStoreProvider(): StoreProvider {
    val prefs = this
    return object : StoreProvider {
        override val preferences = prefs
    }
}

class Store(private val provider: StoreProvider) {
    private fun <T> delegate(get: SharedPreferences.() -> T, put: SharedPreferences.Editor.(T) -> Unit) =
        object : ReadWriteProperty<Any?, T> {
            override fun getValue(thisRef: Any?, property: KProperty<*>): T = provider.preferences.get()
            override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) =
                provider.preferences.edit().apply { put(value) }.apply()
        }

    fun string(key: String, default: String) =
        delegate({ getString(key, default) ?: default }, { putString(key, it) })

    fun int(key: String, default: Int) = delegate({ getInt(key, default) }, { putInt(key, it) })

    fun long(key: String, default: Long) = delegate({ getLong(key, default) }, { putLong(key, it) })

    fun boolean(key: String, default: Boolean) =
        delegate({ getBoolean(key, default) }, { putBoolean(key, it) })

    fun stringSet(key: String, default: Set<String>) =
        delegate({ getStringSet(key, null)?.toSet() ?: default }, { putStringSet(key, it) })

    fun <T : Enum<T>> enum(key: String, default: T, values: Array<T>) = delegate(
        { getString(key, null)?.let { name -> values.firstOrNull { it.name == name } } ?: default },
        { putString(key, it.name) })
}
