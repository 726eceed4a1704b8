/*
 * Turns a profile file's document id into a content URI under the files provider authority, so the
 * file can be opened through a ContentResolver.
 */
package pkg.com.master.ae.safevpn.clash.remote

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import com.github.kr328.clash.common.constants.Authorities

class FilesClient(val context: Context) {
    /**
     * A document id names a profile file, e.g. "<uuid>/config.yaml".
     */
    fun buildDocumentUri(id: String): Uri =
        DocumentsContract.buildDocumentUri(Authorities.FILES_PROVIDER, id)
}
