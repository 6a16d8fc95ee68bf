/*
 * Wraps an optional time_range configuration, which stays null when that key is absent.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Local(
    @SerialName("time_range")
    val timeRange: TimeRangeConfig? = null
)
