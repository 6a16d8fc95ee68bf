package com.taptap.sdk.compilance.bean

import kotlinx.serialization.Serializable

/**
 * 提示描述信息
 */
@Serializable
data class TipsDesc(
    val title: String? = "", // 标题
    val description: String? = "" // 描述
)
