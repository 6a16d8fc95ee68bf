// Stand-in for the SDK's module start hook, found by ServiceLoader.
package com.taptap.sdk.initializer.api

import android.content.Context
import com.taptap.sdk.core.TapTapSdkOptions

interface ModuleInitializer {
    fun initialize(context: Context, options: TapTapSdkOptions)
}
