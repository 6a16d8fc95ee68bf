/*
 * Decides whether the current user may keep playing and how much play time remains. It uses either
 * the anti-addiction config cached in UserModel or the server's check-play response. When the
 * server path fails, it falls back to the local rule. Both paths write the remaining time back to
 * the current user. Results travel as a triple: a flag that is false for adults and true
 * otherwise, the CheckPlayResult, and whether the result was computed locally. checkUserState
 * hands only the first two to its caller.
 */
package com.taptap.sdk.compilance.model

import com.taptap.sdk.compilance.api.IdentityVerifyApi
import com.taptap.sdk.compilance.bean.CheckPlayResult
import com.taptap.sdk.compilance.extensions.runAsync
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapTime
import java.util.Date

internal object PlayLogModel {
    var sessionId: String = ""

    /**
     * Under the local strategy with the time-range policy, the answer is computed synchronously
     * and the callback fires on the calling thread. Every other configuration starts the server
     * check inside runAsync and forwards that check's success or failure.
     */
    fun checkUserState(callback: TapTapCallback<Pair<Boolean, CheckPlayResult>>) {
        val antiConfig = UserModel.currentUserAntiConfig
        val policyModel = antiConfig?.antiAddiction?.policyModel
        val policyActive = antiConfig?.antiAddiction?.policyActive
        if (policyModel == TapComplianceSettings.STRATEGY_LOCAL && policyActive == TapComplianceSettings.TIME_RANGE_MODE) {
            val result = checkPlayableLocally()
            callback.onSuccess(Pair<Boolean, CheckPlayResult>(result.first, result.second))
        } else {
            runAsync {
                uploadPlayLogSync(object : TapTapCallback<Triple<Boolean, CheckPlayResult, Boolean>> {
                    override fun onSuccess(data: Triple<Boolean, CheckPlayResult, Boolean>) {
                        callback.onSuccess(
                            Pair<Boolean, CheckPlayResult>(
                                data.first,
                                data.second
                            )
                        )
                    }

                    override fun onFail(exception: TapTapException) {
                        callback.onFail(exception)
                    }
                })
            }
        }
    }

    /**
     * Remaining time is 9999 for adults. For others it is the value getTimeToNightStrict derives
     * from the configured range and the TapTime clock on holidays, and 0 on any other day. For
     * example, a minor on a non-holiday gets 0, the reject text and (true, result, true). An adult
     * gets 9999, the allow text and (false, result, true).
     */
    fun checkPlayableLocally(): Triple<Boolean, CheckPlayResult, Boolean> {
        val antiConfig = UserModel.currentUserAntiConfig
        val localConfig = antiConfig?.local
        var remainTime = 0
        if (UserModel.currentUser?.isAdult() == true) {
            remainTime = 9999
        } else {
            if (TapComplianceSettings.isHoliday(Date().time)) {
                remainTime = TapComplianceSettings.getTimeToNightStrict(
                    localConfig?.timeRange?.timeStart ?: "",
                    localConfig?.timeRange?.timeEnd ?: "",
                    TapTime.getCurrentTimeInMillis()
                )
            }
        }
        // Stored on the cached user before the result is built, so the user holds the same value
        // returned here.
        UserModel.currentUser?.resetRemainTime(remainTime)
        val checkPlayResult = CheckPlayResult()
        checkPlayResult.remainTime = remainTime
        // Any positive remaining time selects the allow text; zero or less selects the reject
        // text.
        val desc = when {
            remainTime > 0 -> localConfig?.timeRange?.text?.allow
            else -> localConfig?.timeRange?.text?.reject
        }
        checkPlayResult.title = desc?.title ?: ""
        checkPlayResult.description =
            TapComplianceSettings.getRestTime(desc?.description ?: "", remainTime)
        return if (UserModel.currentUser?.isAdult() == true) {
            Triple(false, checkPlayResult, true)
        } else {
            Triple(true, checkPlayResult, true)
        }
    }

    /**
     * Asks the server through IdentityVerifyApi.checkPlay and delivers the outcome through the
     * callback. On success the server's remainTime is stored on the current user and passed on
     * with the adult flag and false as the third element.
     */
    fun uploadPlayLogSync(callback: TapTapCallback<Triple<Boolean, CheckPlayResult, Boolean>>? = null): Triple<Boolean, CheckPlayResult, Boolean> {
        var triple = Triple(false, CheckPlayResult(), false)
        runCatching {
            IdentityVerifyApi.checkPlay(object : TapTapCallback<CheckPlayResult> {
                override fun onSuccess(data: CheckPlayResult) {
                    data.run {
                        UserModel.currentUser?.resetRemainTime(remainTime)
                        if (UserModel.currentUser?.isAdult() == true) {
                            callback?.onSuccess(Triple(false, data, false))
                        } else {
                            callback?.onSuccess(Triple(true, data, false))
                        }
                    }
                }

                override fun onFail(exception: TapTapException) {
                    val antiConfig = UserModel.currentUserAntiConfig
                    val policyActive = antiConfig?.antiAddiction?.policyActive
                    // A failed server check falls back to the local calculation only under the
                    // time_range policy; otherwise the failure goes to the callback.
                    if (policyActive == TapComplianceSettings.TIME_RANGE_MODE) {
                        callback?.onSuccess(checkPlayableLocally())
                    } else {
                        callback?.onFail(exception)
                    }
                }
            })
        }.onFailure {
            it.printStackTrace()
            val antiConfig = UserModel.currentUserAntiConfig
            val policyActive = antiConfig?.antiAddiction?.policyActive
            if (policyActive == TapComplianceSettings.TIME_RANGE_MODE) {
                callback?.onSuccess(checkPlayableLocally())
            } else {
                callback?.onFail(it as? TapTapException ?: TapTapException(it.toString()))
            }
        }
        return triple
    }
}
