/*
 * Fetches the real-name and per-user anti-addiction configs off the calling thread with HTTP
 * retry, and delivers results through callbacks run via dispatchMain. Successful responses are
 * cached persistently and applied in memory. On failure, each method can fall back to its cached
 * config. For the user config, an expired token instead triggers a compliance message.
 */
package com.taptap.sdk.compilance.api

import com.taptap.sdk.compilance.bean.RealNameConfig
import com.taptap.sdk.compilance.bean.UserAntiConfig
import com.taptap.sdk.compilance.constants.ComplianceMessage
import com.taptap.sdk.compilance.extensions.dispatchMain
import com.taptap.sdk.compilance.extensions.runAsync
import com.taptap.sdk.compilance.internal.TapComplianceApi
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.compilance.internal.logInfo
import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.isServerError
import com.taptap.sdk.kit.internal.extensions.isTokenExpired

internal object ConfigApi {

    /**
     * 获取实名配置，服务端错误时回退到缓存配置。
     *
     * @param callback 回调
     */
    fun fetchRealNameConfig(
        callback: TapTapCallback<RealNameConfig>
    ) = runAsync {
        TapComplianceApi.getRealNameConfig()
            .adoptTapHttpRetry()
            .enqueueResult()
            .onSuccess {
                dispatchMain {
                    callback.onSuccess(it)
                }
                // Persisting the fresh config is what allows the server-error fallback below to
                // succeed on a later failed fetch.
                TapComplianceSettings.cacheRealNameConfig(it)
                TapComplianceSettings.realNameConfig = it
            }.onFailure { error ->
                val cache = TapComplianceSettings.getCachedRealNameConfig()
                // The cache is read before switching threads. Fallback needs both a stored config
                // and a server-side error; any other failure, or an empty cache, reaches onFail.
                dispatchMain {
                    if (cache != null && error.isServerError()) {
                        // The in-memory config is replaced with the cached copy, so code reading
                        // realNameConfig sees the same value the callback received.
                        TapComplianceSettings.realNameConfig = cache
                        callback.onSuccess(cache)
                    } else {
                        callback.onFail(
                            TapTapException(error.message.toString())
                        )
                    }
                }
            }
    }

    /**
     * 获取当前用户的防沉迷配置
     *
     * @param callback 回调
     */
    fun fetchUserAntiConfig(
        callback: TapTapCallback<UserAntiConfig>
    ) = runAsync {
        // Only the presence of an access token is logged, never its value.
        logInfo("fetchUserAntiConfig: hasToken=${UserModel.currentUser?.accessToken != null}")
        TapComplianceApi.getUserAntiConfig()
            .adoptTapHttpRetry()
            .enqueueResult()
            .onSuccess {
                // Cache and user model are updated before the callback is dispatched.
                TapComplianceSettings.cacheUserAntiConfig(it)
                UserModel.updateUserAntiConfig(it)
                dispatchMain {
                    callback.onSuccess(it)
                }
            }.onFailure { error ->
                dispatchMain {
                    val cache = TapComplianceSettings.getCachedUserAntiConfig()
                    when {
                        // Token expiry is checked first, so even with a cache present this branch
                        // only notifies and never invokes the callback.
                        error.isTokenExpired() -> {
                            // token 失效通知
                            TapComplianceInternal.notifyMessageInternal(
                                ComplianceMessage.TOKEN_EXPIRED
                            )
                        }
                        error.isServerError() && cache != null -> {
                            callback.onSuccess(cache)
                        }
                        else -> {
                            callback.onFail(
                                TapTapException("fetch user anti config error, detail=$error")
                            )
                        }
                    }
                }
            }
    }

}
