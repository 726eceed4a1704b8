// Stand-in for Clash for Android's service.util helpers: the folder of imported profiles
// (<uuid>/config.yaml each) and the broadcasts the service sends to its own app.
package com.github.kr328.clash.service.util

import android.content.Context
import android.content.Intent
import com.github.kr328.clash.common.constants.Intents
import java.io.File

val Context.importedDir: File
    get() = File(filesDir, "imported")

@JvmName("importedDirOf")
fun getImportedDir(context: Context): File = context.importedDir

fun Context.sendBroadcastSelf(intent: Intent) {
    sendBroadcast(intent.setPackage(packageName))
}

fun sendServiceRecreated(context: Context) {
    context.sendBroadcastSelf(Intent(Intents.ACTION_SERVICE_RECREATED))
}
