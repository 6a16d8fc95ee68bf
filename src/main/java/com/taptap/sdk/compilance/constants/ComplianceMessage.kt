/*
 * Defines the integer codes the compliance module uses for messages such as login success, forced
 * exit, account switch, age and duration limits, and token expiry, so callers can compare a
 * received code against these names.
 */
package com.taptap.sdk.compilance.constants

/**
 * Standard compliance platform message
 */
internal object ComplianceMessage {

    /**
     * 触发下线
     */
    const val EXITED = 1000

    /**
     * 提示切换账号
     */
    const val SWITCH_ACCOUNT = 1001

    /**
     * login success
     */
    const val LOGIN_SUCCESS = 500

    /**
     * 已触发防沉迷，不允许游戏
     */
    const val AGE_LIMIT = 1100

    /**
     * Has the same value as AGE_LIMIT, so a check against either name matches 1100.
     */
    @Deprecated("已废弃， 请使用 AGE_LIMIT", ReplaceWith("ComplianceMessage.AGE_LIMIT"))
    const val AGE_RESTRICT = AGE_LIMIT
    /**
     * #1095 弹出提示框
     */
    const val OPEN_ALERT_TIP = 1095

    /**
     * #1050 触发时长限制
     */
    const val DURATION_LIMIT = 1050

    /**
     * #1030 游戏状态限制
     */
    const val PERIOD_RESTRICT = 1030

    /**
     * token 过期
     */
    const val TOKEN_EXPIRED = 9001

    /**
     * 游戏回调信息：满足实名条件，且12岁以上用户禁止游戏。游戏方应强制结束游戏，引导用户关闭游戏。
     */
    const val REAL_NAME_STOP = 9002

    /**
     * 客户端版本和网络请求错误
     */
    const val INVALID_CLIENT_OR_NETWORK_ERROR = 1200
}
