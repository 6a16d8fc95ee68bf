package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 开放时间段配置信息
 */
@Serializable
data class TimeRangeConfig(
    @SerialName("time_start")
    val timeStart: String? = "", // 开放时间段的开始时间
    @SerialName("time_end")
    val timeEnd: String? = "", // 开放时间段的结束时间
    val text: UITipsText? = null, // 提示文案
    val holidays: List<String>? = null // 假期列表
)
