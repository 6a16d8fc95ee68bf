package com.taptap.sdk.compilance.constants

/**
 * Keys for values passed in Bundles; each string must stay unique and unchanged, since writer and
 * reader match entries only by this text.
 */
internal object BundleKey {

    const val TITLE = "title"

    const val DESCRIPTION = "description"

    /**
     * 后端下发的提示说明
     */
    const val KEY_DESCRIPTION = "key_desc"

    /**
     * 防沉迷 Session id
     */
    const val ANTI_ADDICTION_SESSION_ID = "anti_addict_session_id"

    /**
     * 防沉迷 User identifier
     */
    const val ANTI_ADDICTION_USER_ID = "anti_addict_user_identifier"

    /**
     * KEY_* entries sit beside TITLE and DESCRIPTION under different strings, so a value stored
     * under one is not found under the other.
     */
    const val KEY_TITLE = "key_title"

    const val KEY_POSITIVE_BUTTON = "key_positive_button"

    const val KEY_NEGATIVE_BUTTON = "key_negative_button"

    const val KEY_LIMIT_TYPE = "key_limit_type"

    /**
     * 是否是 Taptap 自己用户的标识
     */
    const val KEY_IS_TAP_USER = "key_is_tap_user"

    /**
     * 用户是否有防沉迷记录 用于判断逻辑分支
     */
    const val KEY_HAS_AUTH_RECORD = "key_has_auth_record"

    /**
     * 用户唯一身份标识 可能为 openId 也可能为 TapUserId
     */
    const val KEY_USER_IDENTIFIER = "user_identifier"

    /**
     * 标记是否手动认证的开关
     */
    const val KEY_USE_MANUAL = "key_use_manual"

    /**
     * 无操作防沉迷的 Timing 文件后缀
     */
    const val TIMING_FILE_SUFFIX = "timing_file_suffix"
}
