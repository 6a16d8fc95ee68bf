// Stand-in for the SDK kit's HTTP call: runs the request over HttpURLConnection on the calling
// thread, retrying as its policy says, and parses the JSON answer.
package com.taptap.sdk.kit.internal.http.call

import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.request.TapHttpRequest
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.jsonObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class TapHttpCall<T>(
    private val request: TapHttpRequest,
    private val parser: TapHttpParser<T>,
    private var retry: TapHttpRetry? = null
) {
    fun adoptTapHttpRetry() = apply { retry = TapHttpRetry.SdkDefault(request.backoffHandler) }

    fun enqueueResult(): Result<T> {
        var attempt = 0
        while (true) {
            val result = runCatching { execute() }
            val error = result.exceptionOrNull() ?: return result
            Thread.sleep(retry?.retryDelay(++attempt, error) ?: return result)
        }
    }

    private fun execute(): T {
        val query = request.query.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        val url = if (query.isEmpty()) request.url else "${request.url}?$query"
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.method
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            request.headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            request.body?.let { body ->
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
            if (code !in 200..299) throw TapHttpException(code, text)
            return parser.parse(TapJson.json.parseToJsonElement(text).jsonObject)
                ?: throw TapHttpException(code, "no usable data in $text")
        } finally {
            connection.disconnect()
        }
    }
}
