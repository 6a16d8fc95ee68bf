/*
 * Gets an anti-addiction identity through the TapTap account. checkAuthorizationFromTapTap picks a
 * token: the current account's token, or one from a new sign-in through TapLoginModel.
 * exchangeToken then trades that token at the compliance server. The server's verifyState selects
 * one of three callbacks, which run on the main thread. A sign-in failure goes straight to onFail
 * without any network call.
 */
package com.taptap.sdk.compilance.api

import android.app.Activity
import com.taptap.sdk.compilance.TapAuthorizationCallback
import com.taptap.sdk.compilance.extensions.dispatchMain
import com.taptap.sdk.compilance.extensions.runAsync
import com.taptap.sdk.compilance.internal.TapComplianceApi
import com.taptap.sdk.compilance.model.TapLoginModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.api.LoginService
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal object TapAuthorizationApi : KoinComponent {

    /**
     * Resolved lazily from Koin on first use, so Koin must already be started when
     * checkAuthorizationFromTapTap runs.
     */
    private val tapTapLoginService: LoginService by inject()

    /**
     * Reuses the signed-in account's token when it holds the scope needed, else signs in with it,
     * then exchanges that token for an anti-addiction token.
     */
    fun checkAuthorizationFromTapTap(activity: Activity, callback: TapAuthorizationCallback) {
        if (TapLoginModel.checkAccessTokenLocally(null)) {
            // Both !! operators rely on the local check having found a current account with a
            // token; without one, this line throws.
            exchangeToken(tapTapLoginService.getCurrentTapAccount()!!.accessToken!!, callback)
            return
        }
        TapLoginModel.getTapIdentifyToken(activity, object : TapTapCallback<AccessToken> {
            override fun onSuccess(data: AccessToken) {
                exchangeToken(data, callback)
            }

            override fun onFail(exception: TapTapException) {
                callback.onFail(exception)
            }
        })
    }

    private fun exchangeToken(token: AccessToken, callback: TapAuthorizationCallback) = runAsync {
        TapComplianceApi.getTapAntiAddictionToken(token.token)
            .enqueueResult()
            .onSuccess { state ->
                dispatchMain {
                    // Only "success" and "pending" are named. Every other state, including an
                    // unknown one, sends the user down the manual path.
                    when (state.verifyState) {
                        "success" -> callback.onSuccess(state)
                        "pending" -> callback.goToUnderReview()
                        else -> callback.goToRealNameManual()
                    }
                }
            }.onFailure { error -> dispatchMain { callback.onFail(error) } }
    }
}
