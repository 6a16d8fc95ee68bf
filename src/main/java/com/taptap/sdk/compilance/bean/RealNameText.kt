/*
 * Carries four optional prompt texts, each read from a snake_case JSON key through
 * kotlinx.serialization.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when any of the four keys is absent.
 */
@Serializable
data class RealNameText(
    @SerialName("taptap_auth")
    val tapAuth: Prompt? = null,
    @SerialName("manual_auth")
    val manualAuth: Prompt? = null,
    @SerialName("auth_waiting")
    val authWaiting: Prompt? = null,
    @SerialName("auth_failed")
    val authFailed: Prompt? = null
)
