/*
 * Decodes a user's configuration object, mapping each snake_case JSON key onto a renamed nullable
 * field.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a null default, so kotlinx.serialization treats a missing key as optional and
 * leaves it null.
 */
@Serializable
internal data class UserAntiConfig(
    @SerialName("real_name")
    val realNameState: UserState? = null,
    @SerialName("anti_addiction")
    val antiAddiction: AntiPolicy? = null,
    @SerialName("content_rating_check")
    val ageCheckResult: AgeCheckResult? = null,
    @SerialName("local")
    val local: Local? = null
)
