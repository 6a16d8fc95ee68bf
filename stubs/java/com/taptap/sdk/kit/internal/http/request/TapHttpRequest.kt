// Stand-in for the SDK kit's request builder: method, URL, query, headers and a JSON body.
package com.taptap.sdk.kit.internal.http.request

import org.json.JSONObject

class TapHttpRequest(val method: String, val url: String) {
    val query = LinkedHashMap<String, String>()
    val headers = LinkedHashMap<String, String>()
    var body: JSONObject? = null
        private set

    /** Milliseconds to wait before the given retry (1 for the first). */
    val backoffHandler: (Int) -> Long = { attempt -> 200L * attempt }

    fun addQuery(key: String, value: String) = apply { query[key] = value }

    fun addBody(json: JSONObject) = apply { body = json }

    fun addHeader(key: String, value: String) = apply { headers[key] = value }
}
