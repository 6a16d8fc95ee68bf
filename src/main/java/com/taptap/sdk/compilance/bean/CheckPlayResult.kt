/*
 * Serializable play-check result; each field defaults to zero or empty when its key is absent.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckPlayResult(
    @SerialName("remain_time")
    var remainTime: Int = 0,
    var title: String = "",
    var description: String = ""
)
