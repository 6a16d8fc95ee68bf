// Stand-in for the SDK kit's response parser: the default one hands the "data" object of the
// {"success":..,"data":{..}} envelope to its decoder.
package com.taptap.sdk.kit.internal.http.hanlder

import kotlinx.serialization.json.JsonObject

interface TapHttpParser<T> {
    fun parse(root: JsonObject): T?

    class SdkDefaultParser<T>(private val decode: (JsonObject?) -> T?) : TapHttpParser<T> {
        override fun parse(root: JsonObject) = decode(root["data"] as? JsonObject)
    }
}
