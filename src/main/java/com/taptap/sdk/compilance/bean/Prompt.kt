/*
 * Carries a prompt's title, description and two button texts from serialized data, where any
 * missing key leaves its field null.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Prompt(
    val title: String? = null,
    val description: String? = null,
    @SerialName("negative_button") val negativeButtonText: String? = null,
    @SerialName("positive_button") val positiveButtonText: String? = null,
)
