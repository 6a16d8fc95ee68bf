// Stand-in for the platform sign-in service interface.
package com.taptap.sdk.login.api

import android.app.Activity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.TapTapAccount

interface LoginService {
    fun authWithScopeInternal(activity: Activity, scopes: Array<String>, useWebLogin: Boolean, callback: TapTapCallback<AccessToken>)

    fun getCurrentTapAccount(): TapTapAccount?
}
