/*
 * Connects the compliance module to the TapTap login service injected through Koin. It can request
 * authorization with a compliance scope, or check whether an existing token already carries the
 * scope that the current age-info setting requires.
 */
package com.taptap.sdk.compilance.model

import android.app.Activity
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.api.LoginService
import org.json.JSONException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal object TapLoginModel : KoinComponent {

    private val tapTapLoginService: LoginService by inject()

    /**
     * 获取指定的TapTap账号授权
     */
    @Throws(JSONException::class)
    fun getTapIdentifyToken(activity: Activity, callback: TapTapCallback<AccessToken>) {
        // With withUserAgeInfo the "compliance" scope is requested; otherwise "compliance_basic"
        // is requested.
        val scope = if (TapComplianceInternal.withUserAgeInfo) {
            "compliance"
        } else {
            "compliance_basic"
        }
        tapTapLoginService.authWithScopeInternal(
            activity, arrayOf(scope), false, callback
        )
    }

    /**
     * Falls back to the current TapTap account's token when none is passed; a missing token or
     * missing scopes gives false. With age info only "compliance" passes, so a token holding just
     * "compliance_basic" is rejected; without age info either scope passes.
     */
    fun checkAccessTokenLocally(currentToken: AccessToken?): Boolean {
        val token = currentToken ?: tapTapLoginService.getCurrentTapAccount()?.accessToken
        val scopes = token?.scopes
        return if (TapComplianceInternal.withUserAgeInfo) {
            scopes?.contains("compliance") ?: false
        } else {
            if (scopes?.contains("compliance") == true ||
                scopes?.contains("compliance_basic") == true
            ) {
                true
            } else {
                false
            }
        }
    }

    fun isTapLoggedIn() = tapTapLoginService.getCurrentTapAccount()?.accessToken != null
}
