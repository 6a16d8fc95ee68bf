/*
 * Serializable identity-verification record: snake_case keys map state, ID card and token, which
 * stay null if absent, while name and phoneNumber keep their property names.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IdentityVerifyInfo(
    @SerialName("identify_state")
    var identifyState: Int? = null,
    @SerialName("id_card")
    var idCard: String? = null,
    @SerialName("anti_addiction_token")
    val antiAddictionToken: String? = null,
    var name: String = "",
    var phoneNumber: String = ""
)
