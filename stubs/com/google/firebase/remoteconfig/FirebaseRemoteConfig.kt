// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served): fetch reads a
// local JSON object file named by the system property "firebase.remoteconfig.file" or the environment
// variable FIREBASE_REMOTE_CONFIG_FILE; without such a file, or for a key it lacks, getString gives ""
// and the app keeps its defaults.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonParser
import java.io.File

class FirebaseRemoteConfig private constructor() {
    @Volatile
    private var active: Map<String, String> = emptyMap()

    /** Fetches the local source and activates it; true when the active values changed. */
    fun fetchAndActivate(): Task<Boolean> = try {
        // Reads a local file synchronously; the SDK fetches from its server asynchronously and may
        // throttle fetches.
        val fetched = fetch()
        val changed = fetched != active
        active = fetched
        Tasks.forResult(changed)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    /**
     * There is no setDefaultsAsync here, so in-app defaults cannot be registered as with the SDK.
     */
    fun getString(key: String): String = active[key] ?: DEFAULT_VALUE_FOR_STRING

    private fun fetch(): Map<String, String> {
        val path = System.getProperty(SOURCE_PROPERTY) ?: System.getenv(SOURCE_ENV) ?: return emptyMap()
        val root = JsonParser.parseString(File(path).readText()).asJsonObject
        // Strings as they are; numbers, booleans and nested JSON (e.g. an ad config) as their text.
        return root.entrySet().associate { (key, value) ->
            key to if (value.isJsonPrimitive) value.asString else value.toString()
        }
    }

    companion object {
        const val SOURCE_PROPERTY = "firebase.remoteconfig.file"
        const val SOURCE_ENV = "FIREBASE_REMOTE_CONFIG_FILE"
        const val DEFAULT_VALUE_FOR_STRING = ""

        private val single by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = single
    }
}
