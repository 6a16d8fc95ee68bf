package com.taptap.sdk.compilance.api

import com.taptap.sdk.compilance.bean.CheckPlayResult
import com.taptap.sdk.compilance.extensions.dispatchMain
import com.taptap.sdk.compilance.extensions.runAsync
import com.taptap.sdk.compilance.internal.TapComplianceApi
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal object IdentityVerifyApi {

    /**
     * Heartbeat with the user's token and the session id; the server answers the remaining play
     * time. Callbacks arrive on the main thread.
     */
    fun checkPlay(callback: TapTapCallback<CheckPlayResult>) = runAsync {
        // Only the failure's message survives in the wrapped exception. Both outcomes are posted
        // to the main thread, so callers may touch views.
        TapComplianceApi.heartbeat()
            .adoptTapHttpRetry()
            .enqueueResult()
            .onSuccess { dispatchMain { callback.onSuccess(it) } }
            .onFailure { error ->
                dispatchMain { callback.onFail(TapTapException("checkPlay failed, cause ${error.message}")) }
            }
    }
}
