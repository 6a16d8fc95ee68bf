/*
 * Decodes a policy from JSON with kotlinx.serialization, mapping snake_case keys onto three
 * nullable fields.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys take the defaults shown, and an explicit JSON null still decodes to null.
 */
@Serializable
data class AntiPolicy(
    @SerialName("policy_active")
    val policyActive: String? = "",

    @SerialName("policy_model")
    val policyModel: String? = "",

    @SerialName("policy_heartbeat_interval")
    val policyHeartbeatInterval: Int? = 0
)
