// Stand-in for the SDK kit's clock: the device time.
package com.taptap.sdk.kit.internal.http

object TapTime {
    fun getCurrentTimeInMillis() = System.currentTimeMillis()
}
