// Part of the Clash for Android stand-in: profiles kept on disk (profiles.json in the app's
// files), each imported into importedDir/<uuid>/config.yaml or, in the product's config-file
// encryption, config.yaml.enc (see ClashConfig).
package com.github.kr328.clash.service

import android.content.Context
import android.content.Intent
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.core.model.FetchStatus
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IFetchObserver
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.sendBroadcastSelf
import com.google.gson.Gson
import java.io.File
import java.io.FileNotFoundException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProfileManager(private val context: Context) : IProfileManager {
    private class Profiles(val all: MutableList<Profile> = mutableListOf(), var active: UUID? = null)

    /**
     * All profiles and the active uuid sit in this one JSON file, read and rewritten whole on each
     * edit, where Clash for Android keeps them in a Room database.
     */
    private val file get() = File(context.filesDir, "profiles.json")

    private fun load(): Profiles = synchronized(LOCK) {
        if (file.exists()) gson.fromJson(file.readText(), Profiles::class.java) else Profiles()
    }

    private fun <T> edit(block: Profiles.() -> T): T = synchronized(LOCK) {
        val profiles = load()
        profiles.block().also { file.writeText(gson.toJson(profiles)) }
    }

    private fun Profiles.replace(uuid: UUID, change: (Profile) -> Profile) {
        val index = all.indexOfFirst { it.uuid == uuid }
        if (index < 0) throw FileNotFoundException("No profile $uuid")
        all[index] = change(all[index])
    }

    internal fun active(): Profile? = load().run { all.firstOrNull { it.uuid == active } }

    override suspend fun create(type: Profile.Type, name: String): UUID = edit {
        UUID.randomUUID().also { all.add(Profile(it, name, type, "", 0, false)) }
    }

    override suspend fun patch(uuid: UUID, name: String, source: String, interval: Long) = edit {
        replace(uuid) { it.copy(name = name, source = source, interval = interval) }
    }

    /**
     * Fetches the profile's URL (a blank source verifies the config already in place),
     * keeps it only if it is a Clash configuration, and makes the profile active when none is.
     */
    override suspend fun commit(uuid: UUID, callback: IFetchObserver) = withContext(Dispatchers.IO) {
        val profile = queryByUUID(uuid) ?: throw FileNotFoundException("No profile $uuid")
        val dir = File(context.importedDir, uuid.toString())
        callback.updateStatus(FetchStatus(FetchStatus.Action.FetchConfiguration, listOf(profile.name)))
        val verifying = { callback.updateStatus(FetchStatus(FetchStatus.Action.Verifying, max = 1)) }
        // The only check here is a YAML parse that finds a proxies or proxy-groups list (see
        // ClashConfig.parse), whereas Clash for Android validates a profile by loading it into the
        // Clash core.
        if (profile.source.isBlank()) {
            verifying()
            ClashConfig.load(dir)
        } else {
            ClashConfig.fetchInto(dir, profile.source, verifying)
        }
        edit {
            replace(uuid) { it.copy(imported = true) }
            if (active == null) active = uuid
        }
        context.sendBroadcastSelf(Intent(Intents.ACTION_PROFILE_CHANGED))
    }

    override suspend fun update(uuid: String) = commit(UUID.fromString(uuid)) { }

    override suspend fun clearProvider(uuid: String) {
        withContext(Dispatchers.IO) { File(context.importedDir, "$uuid/providers").deleteRecursively() }
    }

    override suspend fun queryAll(): List<Profile> = load().all

    override suspend fun queryActive(): Profile? = active()

    override suspend fun queryByUUID(uuid: UUID): Profile? = load().all.firstOrNull { it.uuid == uuid }

    /** A running service loads the newly active profile at once. */
    override suspend fun setActive(profile: Profile) {
        edit { active = profile.uuid }
        context.sendBroadcastSelf(Intent(Intents.ACTION_PROFILE_CHANGED))
        if (ServiceRuntime.currentProfile != null) {
            ServiceRuntime.currentProfile = profile.name
            context.sendBroadcastSelf(Intent(Intents.ACTION_PROFILE_LOADED))
        }
    }

    private companion object {
        val LOCK = Any()
        val gson = Gson()
    }
}
