/*
 * Bridges an OkHttp callback to a suspended coroutine. A 200 reply resumes it with the body text,
 * while a network error, a missing body, another status code or an exception while reading resumes
 * it with an exception.
 */
package pkg.com.master.ae.safevpn.activity

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class VmHomeVersionCallback(private val continuation: Continuation<String>) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        continuation.resumeWithException(e)
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            if (response.code == 200) {
                val body = response.body?.string()
                if (body != null) {
                    continuation.resume(body)
                } else {
                    continuation.resumeWithException(IOException("Empty response body"))
                }
            } else {
                // Closes the unread response before failing so its connection is released.
                response.close()
                continuation.resumeWithException(IOException("Invalid response code: ${response.code}"))
            }
        } catch (e: Exception) {
            continuation.resumeWithException(e)
        }
    }
}
