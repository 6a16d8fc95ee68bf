/*
 * Stores compliance data and provides time and text helpers. The real-name config goes in the
 * default store. Access tokens, the legacy token and age limit, and the anti-addiction config go
 * in a per-user store named from the user id. Writes run through runAsync and return its Job.
 * Reads are synchronous and return null or a default when the stored text is empty or fails to
 * decode. Per-user calls use TapComplianceInternal.userId unless an id is passed, so they need
 * that id set first.
 */
package com.taptap.sdk.compilance.internal

import android.text.TextUtils
import android.text.format.DateFormat
import com.taptap.sdk.compilance.bean.RealNameConfig
import com.taptap.sdk.compilance.bean.UserAntiConfig
import com.taptap.sdk.compilance.extensions.runAsync
import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.utils.KVUtil
import kotlinx.coroutines.Job
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

internal object TapComplianceSettings {
    var realNameConfig: RealNameConfig? = null
    const val TIME_RANGE_MODE = "time_range"
    const val STRATEGY_LOCAL = "local"

    private const val SP_KEY_REAL_NAME_CONFIG: String = "realNameTipKey"
    private const val SP_KEY_USER_ACCESS_TOKEN = "access_token"
    private const val SP_KEY_AGE_LIMIT = "age_limit"
    private const val SP_KEY_USER_ACCESS_TOKEN_V2 = "access_token_v2"
    private const val SP_USER_ANTI_CONFIG_KEY = "userAntiConfigKey"

    /**
     * Each user's tokens and config live in a store of their own.
     */
    fun getSPNameByUserId(userId: String = TapComplianceInternal.userId) = "tap_compliance_$userId"

    /**
     * The JSON is written to the default store, so it is shared by all users. If encoding fails,
     * the error is logged and nothing is written, which leaves the earlier value in place.
     */
    fun cacheRealNameConfig(realNameConfig: RealNameConfig): Job? {
        return runAsync {
            val value = try {
                TapJson.json.encodeToString(realNameConfig)
            } catch (e: Exception) {
                TapLogger.loge(TapJson.TAG, exception = e)
                null
            }
            value?.let {
                KVUtil.putString(SP_KEY_REAL_NAME_CONFIG, it)
            }
        }
    }

    fun getCachedRealNameConfig(): RealNameConfig? {
        val realNameConfigString: String? = KVUtil.getString(SP_KEY_REAL_NAME_CONFIG, null)
        // A missing or empty entry gives null, and a decode error is logged and also gives null.
        return if (realNameConfigString.isNullOrEmpty()) {
            null
        } else {
            try {
                TapJson.json.decodeFromString<RealNameConfig>(realNameConfigString)
            } catch (e: Exception) {
                TapLogger.loge(TapJson.TAG, exception = e)
                null
            }
        }
    }

    fun cacheAccessTokenV2(accessToken: String): Job? {
        return runAsync {
            // An empty token is skipped, so any token cached before stays.
            if (accessToken.isEmpty()) {
                return@runAsync
            }
            KVUtil.putString(SP_KEY_USER_ACCESS_TOKEN_V2, accessToken, getSPNameByUserId())
        }
    }

    fun getCachedAccessTokenV2(): String {
        return KVUtil.getString(SP_KEY_USER_ACCESS_TOKEN_V2, "", getSPNameByUserId())
    }

    // 获取旧的 Token
    fun getCachedLegacyAccessToken(): Pair<String, Int> {
        // The defaults of "" and -1 mean the legacy values are absent.
        val age = KVUtil.getInt(SP_KEY_AGE_LIMIT, -1, getSPNameByUserId())
        val token = KVUtil.getString(SP_KEY_USER_ACCESS_TOKEN, "", getSPNameByUserId())
        return Pair(token, age)
    }

    // 清除旧的 Token
    fun clearLegacyCachedToken(userId: String) {
        // Clearing writes the same "" and -1 that reads use as defaults instead of removing the
        // keys.
        KVUtil.putString(SP_KEY_USER_ACCESS_TOKEN, "", getSPNameByUserId(userId))
        KVUtil.putInt(SP_KEY_AGE_LIMIT, -1, getSPNameByUserId(userId))
    }

    /**
     * Unlike clearLegacyCachedToken, this also blanks the V2 token and the anti-addiction config
     * for the given user.
     */
    fun clearAllCachedToken(userId: String) {
        KVUtil.putString(SP_KEY_USER_ACCESS_TOKEN, "", getSPNameByUserId(userId))
        KVUtil.putString(SP_KEY_USER_ACCESS_TOKEN_V2, "", getSPNameByUserId(userId))
        KVUtil.putString(SP_USER_ANTI_CONFIG_KEY, "", getSPNameByUserId(userId))
        KVUtil.putInt(SP_KEY_AGE_LIMIT, -1, getSPNameByUserId(userId))
    }

    fun cacheUserAntiConfig(config: UserAntiConfig): Job? {
        return runAsync {
            val value = try {
                TapJson.json.encodeToString(config)
            } catch (e: Exception) {
                TapLogger.loge(TapJson.TAG, exception = e)
                null
            }
            // If encoding fails, "" is stored, so getCachedUserAntiConfig then returns null
            // instead of an older config.
            KVUtil.putString(SP_USER_ANTI_CONFIG_KEY, value ?: "", getSPNameByUserId())
        }
    }

    fun getCachedUserAntiConfig(): UserAntiConfig? {
        val userAntiConfigString: String? = KVUtil.getString(SP_USER_ANTI_CONFIG_KEY, "", getSPNameByUserId())
        return if (userAntiConfigString.isNullOrEmpty()) {
            null
        } else {
            try {
                TapJson.json.decodeFromString<UserAntiConfig>(userAntiConfigString)
            } catch (e: Exception) {
                TapLogger.loge(TapJson.TAG, exception = e)
                null
            }
        }
    }

    fun isHoliday(time: Long): Boolean {
        // The date is formatted in the device's default time zone, so holidaySet entries must use
        // the yyyy-MM-dd form to match.
        val nowDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time)
        return nowDate in UserModel.holidaySet
    }

    /**
     * Builds today's start and end from serverTime's calendar day and returns the seconds left
     * until the end, or 0 when serverTime is outside that span or parsing throws. For example,
     * with 22:00 to 23:59 and a server time of 23:00, the result is 3540. If the end is earlier
     * than the start, the span is empty and the result is always 0.
     */
    fun getTimeToNightStrict(nightStrictStartTime: String, nightStrictEndTime: String, serverTime: Long): Int {
        return try {
            val date = Date(serverTime)
            val dayFormat = SimpleDateFormat("yyyy-MM-dd")
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val today: String = dayFormat.format(date)
            val todayStartTime = "$today $nightStrictStartTime"
            val todayEndTime = "$today $nightStrictEndTime"
            val nightStrictStartMillis = formatter.parse(todayStartTime)?.time ?: 0
            val nightStrictEndMillis = formatter.parse(todayEndTime)?.time ?: 0
            if (serverTime < nightStrictStartMillis || serverTime > nightStrictEndMillis) {
                0
            } else {
                ((nightStrictEndMillis - serverTime) / 1000).toInt()
            }
        } catch (e: Throwable) {
            0
        }
    }

    fun getFullTime(timeInMillis: Long): String {
        return try {
            val date = Date(timeInMillis)
            DateFormat.format("yyyy-MM-dd HH:mm:ss", date).toString()
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * Under 60 seconds, the placeholder becomes the seconds count and the first "分钟" after it
     * becomes "秒". For example, 45 gives "45" followed by "秒". Otherwise the minutes are rounded
     * up, so 61 or 90 seconds both give 2.
     */
    fun getRestTime(description: String, remainTime: Int): String {
        return if (remainTime < 1 * 60) {
            // The search uses the literal text "# ${remaining} #", because the dollar sign is
            // escaped. If that text is missing, the description is returned unchanged.
            val index = description.indexOf("# \${remaining} #")
            if (index >= 0) {
                val startDescription = description.substring(0, index)
                val lastDescription = description.substring(index, description.length)
                // Only the part from the placeholder onward is edited, so a "分钟" before it is
                // kept.
                startDescription + lastDescription.replace("# \${remaining} #", "$remainTime").replace(
                    "分钟",
                    "秒"
                )
            } else {
                description
            }
        } else {
            description.replace("# \${remaining} #", "${ceil(remainTime.toDouble() / 60).toInt()}")
        }
    }

    /**
     * The caller's title and description are kept only when both are non-empty. Otherwise both
     * come from the time-range config: the reject texts when remainTime is zero or less, and the
     * allow texts with the remaining time filled in. Any null value ends up as "".
     */
    fun generateAlertMessage(remainTime: Int, title: String?, desc: String?): Map<String, Any> {
        var titleValue = title
        var descValue = desc
        if (TextUtils.isEmpty(titleValue) || TextUtils.isEmpty(descValue)) {
            val config = UserModel.currentUserAntiConfig?.local?.timeRange?.text
            if (remainTime <= 0) {
                titleValue = config?.reject?.title
                descValue = config?.reject?.description
            } else {
                titleValue = config?.allow?.title
                descValue = getRestTime(config?.allow?.description ?: "", remainTime)
            }
        }
        val alertMessage: HashMap<String, Any> = HashMap()
        alertMessage["title"] = titleValue ?: ""
        alertMessage["description"] = descValue ?: ""
        return alertMessage
    }
}
