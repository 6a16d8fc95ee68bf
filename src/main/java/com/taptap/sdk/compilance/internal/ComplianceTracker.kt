/*
 * Writes one info log line with the module's current client id and region type.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.kit.internal.TapLogger

internal object ComplianceTracker {
    fun trackInit() {
        TapLogger.logi(
            "TapComplianceTracker",
            "init: clientId=${TapComplianceInternal.clientId}, regionType=${TapComplianceInternal.regionType}"
        )
    }
}
