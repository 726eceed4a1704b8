// Stand-in for Clash for Android's service.remote.IProfileManager (with the fork's update and
// clearProvider), in the form the app calls it.
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.service.model.Profile
import java.util.UUID

interface IProfileManager {
    suspend fun create(type: Profile.Type, name: String): UUID
    suspend fun patch(uuid: UUID, name: String, source: String, interval: Long)
    suspend fun commit(uuid: UUID, callback: IFetchObserver)
    suspend fun update(uuid: String)
    suspend fun clearProvider(uuid: String)
    suspend fun queryAll(): List<Profile>
    suspend fun queryActive(): Profile?
    suspend fun queryByUUID(uuid: UUID): Profile?
    suspend fun setActive(profile: Profile)
}
