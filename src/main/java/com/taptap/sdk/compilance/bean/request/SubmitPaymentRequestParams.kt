/*
 * Kotlinx-serializable holder of one Int, encoded under the key amount.
 */
package com.taptap.sdk.compilance.bean.request

import kotlinx.serialization.Serializable

@Serializable
data class SubmitPaymentRequestParams(
    val amount: Int
)
