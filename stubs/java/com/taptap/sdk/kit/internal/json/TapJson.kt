// Stand-in for the SDK kit's shared JSON setup: kotlinx.serialization, ignoring unknown keys.
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {
    const val TAG = "TapJson"

    val json = Json { ignoreUnknownKeys = true }
}
