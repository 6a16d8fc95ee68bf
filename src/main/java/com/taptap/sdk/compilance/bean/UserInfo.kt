/*
 * Holds a serializable user record with a remaining-time counter that its methods decrease, reset
 * or read, plus an age-limit adult check.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
    val code: String? = null,
    @SerialName("user_id")
    val userId: String? = null,
    val ageLimit: Int? = null,
    @SerialName("access_token")
    val accessToken: String? = null,
    // 剩余时长
    private var remainTime: Int = 0,
    var saveTimeStamp: Long = 0,
    var game: String? = null,
) {
    @Synchronized
    fun updateRemainTime(time: Int) {
        remainTime -= time
        // Clamps at zero, e.g. 30 minus 45 gives 0.
        if (remainTime < 0) {
            remainTime = 0
        }
    }

    fun resetRemainTime(time: Int) {
        remainTime = time
    }

    fun getRemainTime() = remainTime

    /**
     * Null or any other limit is not adult.
     */
    fun isAdult() = ageLimit == 18 || ageLimit == 110
}
