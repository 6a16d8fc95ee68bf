package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The user's real-name state in the anti-addiction config.
 */
@Serializable
data class UserState(
    @SerialName("age_limit")
    val ageLimit: Int? = null
)
