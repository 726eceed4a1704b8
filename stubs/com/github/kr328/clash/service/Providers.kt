// Part of the Clash for Android stand-in: the status provider (the running profile's name) and
// the files provider (profile files by document id "<uuid>/config.yaml" under importedDir).
package com.github.kr328.clash.service

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import com.github.kr328.clash.service.util.importedDir
import java.io.File

abstract class TablelessProvider : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

class StatusProvider : TablelessProvider() {
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = when (method) {
        "currentProfile" -> ServiceRuntime.currentProfile?.let { Bundle().apply { putString("name", it) } }
        else -> super.call(method, arg, extras)
    }
}

/**
 * Here a plain ContentProvider maps the document id straight onto a path under importedDir, unlike
 * Clash for Android's DocumentsProvider, which lists and resolves its documents itself.
 */
class FilesProvider : TablelessProvider() {
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = File(context!!.importedDir, DocumentsContract.getDocumentId(uri))
        file.parentFile?.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }
}
