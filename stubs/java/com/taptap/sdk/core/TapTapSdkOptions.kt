// Stand-in for the SDK core's options, the one name both the game and the module use.
package com.taptap.sdk.core

class TapTapSdkOptions @JvmOverloads constructor(
    val clientId: String,
    val clientToken: String,
    val region: Int,
    val showSwitchAccount: Boolean = true,
    val useAgeRange: Boolean = true
)
