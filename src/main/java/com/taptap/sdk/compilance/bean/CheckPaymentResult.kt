package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 支付访问控制结果
 */
@Serializable
data class CheckPaymentResult(
    @SerialName("allow")
    var status: Boolean = false,

    @SerialName("title")
    var title: String = "",

    @SerialName("description")
    var description: String = ""
)
