/*
 * Sets up the compliance module when the SDK starts. It copies the region, client id,
 * switch-account and age-range options into shared fields on TapComplianceInternal, records an
 * init event and logs the values.
 */
package com.taptap.sdk.compilance.di

import android.content.Context

import com.taptap.sdk.compilance.internal.ComplianceTracker
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.initializer.api.ModuleInitializer
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapLogger

class ComplianceInitializer : ModuleInitializer {

    companion object {
        /**
         * Set only at the end of initialize, after the shared fields are filled, so it stays false
         * when the region-1 branch returns early.
         */
        internal var initialized = false
    }

    override fun initialize(context: Context, options: TapTapSdkOptions) {
        if (options.region == 1) {
            // 区域 1 不初始化防沉迷
            return
        }
        TapComplianceInternal.showSwitchAccount = options.showSwitchAccount
        TapComplianceInternal.withUserAgeInfo = options.useAgeRange
        TapComplianceInternal.clientId = options.clientId
        TapComplianceInternal.regionType = options.region
        ComplianceTracker.trackInit()
        TapLogger.logi(
            "TapComplianceLog",
            "TapCompliance init: " +
                    "showSwitchAccount=${TapComplianceInternal.showSwitchAccount}, " +
                    "withUserAgeInfo=${TapComplianceInternal.withUserAgeInfo}, " +
                    "clientId=${TapComplianceInternal.clientId}, " +
                    "regionType=${TapComplianceInternal.regionType}"
        )
        initialized = true
    }
}
