/*
 * Maps an identity-verification JSON result onto Kotlin fields via kotlinx.serialization.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys keep their defaults, so a payload without status decodes as "failed".
 */
@Serializable
data class IdentityVerifyState(
    @SerialName("status") var verifyState: String = "failed",
    @SerialName("anti_addiction_token") var accessToken: String = "",
    @SerialName("age_limit")
    var ageLimit: Int = 0
)
