// Stand-in for the platform sign-in: signs in at once, without a screen, with the scopes asked
// for (added to those already granted). The account is kept in the app's preferences.
package com.taptap.sdk.login

import android.app.Activity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.utils.KVUtil
import com.taptap.sdk.login.api.LoginService
import java.util.UUID

class LocalLoginService : LoginService {
    override fun authWithScopeInternal(
        activity: Activity, scopes: Array<String>, useWebLogin: Boolean, callback: TapTapCallback<AccessToken>
    ) {
        val granted = (getCurrentTapAccount()?.accessToken?.scopes ?: emptySet()) + scopes
        val token = AccessToken(UUID.randomUUID().toString(), granted)
        KVUtil.putString(KEY_TOKEN, token.token, STORE)
        KVUtil.putString(KEY_SCOPES, granted.joinToString(","), STORE)
        callback.onSuccess(token)
    }

    override fun getCurrentTapAccount(): TapTapAccount? {
        val token = KVUtil.getString(KEY_TOKEN, "", STORE)
        if (token.isEmpty()) return null
        return TapTapAccount(AccessToken(token, KVUtil.getString(KEY_SCOPES, "", STORE).split(",").toSet()))
    }

    private companion object {
        const val STORE = "tap_login"
        const val KEY_TOKEN = "token"
        const val KEY_SCOPES = "scopes"
    }
}
