/*
 * An OkHttp interceptor that writes one log message for each request and one for its response,
 * each tagged with the pid and a per-instance counter so the two can be paired. intercept builds
 * the tag and logs the request. It then calls response, which proceeds down the chain, times the
 * call and logs the status, the headers and, when isPrintPacket is set, a body read from buffered
 * data. With isPrintPacket off, URLs shrink to encoded paths and the Authorization and
 * device-identifier request headers are dropped. With isPrint off, the call bypasses logging
 * entirely.
 */
package pkg.com.master.ae.safevpn.log

import java.io.EOFException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.GZIPInputStream

import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.internal.http.promisesBody

import okio.Buffer

class LoggerInterceptor(
    private val pid: Int = 0,
    private val logger: (message: String) -> Unit,
) : Interceptor {
    private val utf8 = Charset.forName("UTF-8")
    var isPrint = true
    var isPrintPacket = true
    /**
     * Gives each logged call a distinct sequence number; being atomic, concurrent calls on one
     * instance never share a tag.
     */
    private val mTag = AtomicLong()

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isPrint) {
            return chain.proceed(chain.request())
        }

        // Example: pid 12 and counter value 5 give tag "12-5", which both the request and response
        // lines carry.
        val tag = "${pid}-${mTag.getAndIncrement()}"
        request(chain, tag)
        // response is what calls chain.proceed, so the request is logged before any later work in
        // the chain starts.
        return response(chain, tag)
    }

    fun request(chain: Interceptor.Chain, tag: String) {
        val request = chain.request()
        val connection = chain.connection()
        // When the chain has no connection, the protocol is shown as HTTP/1.1.
        val protocol = connection?.protocol() ?: Protocol.HTTP_1_1

        val stringBuilder = StringBuilder()
        val requestBody = request.body
        stringBuilder.append("Request[${tag}, ${request.method}] ${get(
            request.url)} $protocol").append('\n')

        request.headers.let { headers ->
            for (i in 0 until headers.size) {
                val name = headers.name(i)
                // These two headers are skipped only when isPrintPacket is false; with it true,
                // every request header is logged.
                if (isPrintPacket || (name != "Authorization" && name != "device-identifier")) {
                    val value = headers.value(i)
                    stringBuilder.append("$name: $value").append('\n')
                }
            }
        }

        if (isPrintPacket && requestBody != null) {
            val buffer = Buffer()
            // Writes the body into a separate buffer so its bytes can be logged without touching
            // the request passed on.
            requestBody.writeTo(buffer)

            val contentType = requestBody.contentType()
            val contentCharset = contentType?.charset() ?: utf8
            stringBuilder.append(getBody(buffer,
                requestBody.contentType(),
                request.headers,
                contentCharset)).append('\n')
        }
        stringBuilder.append("Request[${tag}] END").append('\n')
        logger(stringBuilder.toString())
    }

    fun response(chain: Interceptor.Chain, tag: String): Response {
        // Timing starts before proceed, so tookMs covers everything later in the chain.
        val startNs = System.nanoTime()
        val request = chain.request()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            logger("Response[${tag}, Exception] ${get(request.url)}\n$e")
            // The failure is logged and then rethrown unchanged, so no response block or END line
            // is written for this tag.
            throw e
        }
        val responseBody = response.body
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
        val stringBuilder = StringBuffer()
        stringBuilder.append("Response[${tag}, ${response.code}] ${get(request.url)} (${tookMs} ms)").append('\n')
        val headers = response.headers
        for (i in 0 until headers.size) {
            val name = headers.name(i)
            val value = headers.value(i)
            stringBuilder.append("$name: $value").append('\n')
        }

        if (isPrintPacket) {
            // Bodies with any encoding other than gzip or identity are not decoded; only a
            // placeholder line is logged.
            if (!bodyEncoded(response.headers)) {
                if (responseBody != null && response.promisesBody()) {
                    val source = responseBody.source()
                    // Buffers the whole body; getBody reads from clones of this buffer, so the
                    // bytes stay available to whoever consumes the response.
                    source.request(Long.MAX_VALUE)
                    val buffer = source.buffer
                    val contentType = responseBody.contentType()
                    val charset = contentType?.charset(utf8) ?: utf8
                    stringBuilder.append(getBody(buffer,
                        responseBody.contentType(),
                        response.headers,
                        charset)).append('\n')
                }
            } else {
                stringBuilder.append("encoded body omitted").append('\n')
            }
        }

        stringBuilder.append("Response[${tag}] END").append('\n')
        logger(stringBuilder.toString())
        return response
    }

    fun get(url: HttpUrl): String {
        return if (isPrintPacket) {
            url.toString()
        } else {
            url.encodedPath
        }
    }

    fun getBody(
        source: Buffer,
        contentType: MediaType?,
        headers: Headers,
        charset: Charset,
    ): String {
        // Only text/plain and application/json bodies are rendered; any other type logs just its
        // byte size.
        return if (isText(contentType)) {
            if (headers["content-encoding"] == "gzip") {
                // Decompresses from a clone, so the original buffer keeps all its bytes.
                val gzipInputStream = GZIPInputStream(source.clone().inputStream())
                val buffer = Buffer()
                val data = ByteArray(1024)
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                do {
                    val read = gzipInputStream.read(data)
                    if (read != -1) {
                        buffer.write(data, 0, read)
                    }
                } while (read != -1)
                gzipInputStream.close()
                String(buffer.readByteArray(), charset)
            } else {
                if (source.isPlaintext()) {
                    val clone = source.clone()
                    clone.readString(charset)
                } else {
                    "${source.size}-byte body omitted"
                }
            }
        } else "body:${source.size}-byte body omitted"
    }

    /**
     * Inspects at most the first 16 code points within the first 64 bytes and returns false on any
     * control character that is not whitespace; an empty buffer counts as plaintext.
     */
    fun Buffer.isPlaintext(): Boolean {
        try {
            val prefix = Buffer()
            val byteCount = if (size < 64) size else 64
            copyTo(prefix, 0, byteCount)
            for (i in 0 until 16) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            return false // Truncated UTF-8 sequence.
        }
    }

    /**
     * Returns true only when Content-Encoding is present and, ignoring case, is neither identity
     * nor gzip; a missing header gives false.
     */
    fun bodyEncoded(headers: Headers): Boolean {
        val contentEncoding = headers["Content-Encoding"] ?: return false
        // gzip is decoded in getBody; identity is plain.
        return !contentEncoding.equals("identity", ignoreCase = true) &&
            !contentEncoding.equals("gzip", ignoreCase = true)
    }

    fun isText(mediaType: MediaType?): Boolean {
        if (mediaType == null) return false
        // Parameters are left out, so "application/json; charset=utf-8" still matches.
        val type = "${mediaType.type}/${mediaType.subtype}"
        if (type == "text/plain" || type == "application/json") {
            return true
        }
        return false
    }
}
