/*
 * Kotlinx-serializable wrapper for one optional string token.
 */
package com.taptap.sdk.compilance.bean.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpgradeTokenRequestParams(
    @SerialName("anti_addiction_token_v1") val v1Token: String? = null,
)
