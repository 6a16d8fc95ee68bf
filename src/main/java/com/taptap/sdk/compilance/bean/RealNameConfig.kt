/*
 * Decodes real-name settings, where a missing manual_auth_enable key gives false and a missing
 * real_name_text gives null.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RealNameConfig(
    @SerialName("real_name_text")
    val realNameText: RealNameText? = null,
    @SerialName("manual_auth_enable")
    val manualAuthEnable: Boolean = false
)
