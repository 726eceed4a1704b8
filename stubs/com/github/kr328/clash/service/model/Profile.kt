// Stand-in for Clash for Android's service.model.Profile: a profile as the profile manager keeps
// it; imported = its configuration has been fetched and verified.
package com.github.kr328.clash.service.model

import java.util.UUID

data class Profile(
    val uuid: UUID,
    val name: String,
    val type: Type,
    val source: String,
    val interval: Long,
    val imported: Boolean
) {
    enum class Type {
        File, Url
    }
}
