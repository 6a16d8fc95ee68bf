/*
 * Serializable pair of optional allow and reject tips, each null when absent.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.Serializable

@Serializable
data class UITipsText(
    val allow: TipsDesc? = null,
    val reject: TipsDesc? = null
)
