/*
 * Holds the in-memory compliance state for a single user: the verified user info, the
 * anti-addiction config and the holiday dates taken from that config. PlayLogModel reads the user
 * and the config from here.
 */
package com.taptap.sdk.compilance.model

import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.bean.UserAntiConfig
import com.taptap.sdk.compilance.bean.UserInfo
import com.taptap.sdk.compilance.internal.TapComplianceInternal

internal object UserModel {
    /**
     * 当前版本只有一个用户
     */
    var currentUser: UserInfo? = null
        private set

    var currentUserAntiConfig: UserAntiConfig? = null

    val holidaySet = hashSetOf<String>()

    fun updateIdentifyState(state: IdentityVerifyState) {
        // Replaces the whole user with one built from TapComplianceInternal.userId and the
        // verified age limit and token.
        updateCurrentUserInfo(UserInfo(userId = TapComplianceInternal.userId, ageLimit = state.ageLimit, accessToken = state.accessToken))
    }

    /**
     * 更新/设置实名用户数据
     */
    fun updateCurrentUserInfo(info: UserInfo) {
        currentUser = info
    }

    /**
     * 更新防沉迷数据，中国大陆时间限制数据
     */
    fun updateUserAntiConfig(antiConfig: UserAntiConfig) {
        // A config without local data is ignored entirely, so the previous config and holiday set
        // stay in effect.
        if (antiConfig.local == null) return
        // Holidays are replaced, not merged, each time a config is accepted.
        holidaySet.clear()
        antiConfig.local.timeRange?.holidays?.let {
            holidaySet.addAll(it)
        }
        currentUserAntiConfig = antiConfig
    }

    fun unbindUser() {
        currentUser = null
    }
}
