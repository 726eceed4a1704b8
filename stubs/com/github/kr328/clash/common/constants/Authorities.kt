// Stand-in for Clash for Android's common.constants.Authorities: the service's content
// provider authorities, under the application's package (see AndroidManifest.xml).
package com.github.kr328.clash.common.constants

import com.github.kr328.clash.common.util.packageName

object Authorities {
    val STATUS_PROVIDER: String
        get() = "$packageName.status"
    val FILES_PROVIDER: String
        get() = "$packageName.files"
}
