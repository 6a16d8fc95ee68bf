package com.taptap.sdk.compilance

import android.app.Activity
import com.taptap.sdk.compilance.internal.TapComplianceInternal

/**
 * Receives the compliance messages (see ComplianceMessage); extra holds the alert texts of 500.
 */
fun interface TapTapComplianceCallback {
    fun onComplianceResult(code: Int, extra: Map<String, Any>?)
}

/**
 * The module's public entry for the game.
 */
object TapTapCompliance {
    @JvmStatic
    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        TapComplianceInternal.complianceCallback = callback
    }

    @JvmStatic
    fun startup(activity: Activity, userId: String) {
        TapComplianceInternal.startup(activity, userId)
    }
}
