package pkg.com.master.ae.safevpn.clash.util

import android.content.ContentResolver
import android.net.Uri
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Replaces the content of target with all of source, closing both.
 */
suspend fun copyContentTo(resolver: ContentResolver, source: InputStream?, target: Uri) =
    withContext(Dispatchers.IO) {
        (source ?: throw IOException("Nothing to copy to $target")).use { input ->
            (resolver.openOutputStream(target, "wt") ?: throw FileNotFoundException("$target"))
                .use { input.copyTo(it) }
        }
    }
