// Stand-in for the SDK kit's logger: writes to android.util.Log.
package com.taptap.sdk.kit.internal

import android.util.Log

object TapLogger {
    fun logi(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun loge(tag: String, message: String = "", exception: Throwable? = null, throwable: Throwable? = null) {
        Log.e(tag, message, throwable ?: exception)
    }
}
