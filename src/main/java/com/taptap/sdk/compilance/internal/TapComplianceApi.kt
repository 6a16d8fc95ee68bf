/*
 * Defines each compliance server call as a typed TapHttpCall. Each request is built through
 * netApi, gets the anti-addiction token header where the endpoint concerns the signed-in user, and
 * has its response data decoded into the bean named by the type argument. Callers enqueue the
 * calls themselves.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.compilance.bean.CheckPlayResult
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.bean.RealNameConfig
import com.taptap.sdk.compilance.bean.UserAntiConfig
import com.taptap.sdk.compilance.constants.RequestPath
import com.taptap.sdk.compilance.model.PlayLogModel
import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.request.TapHttpRequest
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject

internal object TapComplianceApi {
    private const val TOKEN_HEADER = "X-TAP-Anti-Addiction-Token"

    fun getRealNameConfig() = call<RealNameConfig>(netApi.get(RequestPath.GET_REAL_NAME_GLOBAL_CONFIG))

    fun getUserAntiConfig() = call<UserAntiConfig>(withToken(netApi.get(RequestPath.GET_USER_ANTI_CONFIG)))

    /** Exchanges a sign-in token for an anti-addiction token and the user's age limit. */
    fun getTapAntiAddictionToken(tapToken: String) = call<IdentityVerifyState>(
        netApi.postJson(RequestPath.GET_TAP_TOKEN).addBody(JSONObject().put("token", tapToken))
    )

    /**
     * Carries the session id that startup generated for this run, so all heartbeats of one startup
     * share it.
     */
    fun heartbeat() = call<CheckPlayResult>(
        withToken(netApi.postJson(RequestPath.HEARTBEAT))
            .addBody(JSONObject().put("session_id", PlayLogModel.sessionId))
    )

    /**
     * With no current user, the header is still sent, with an empty value.
     */
    private fun withToken(request: TapHttpRequest) =
        request.addHeader(TOKEN_HEADER, UserModel.currentUser?.accessToken ?: "")

    /**
     * T is reified so the JSON decoder knows the target type. A null data element yields null
     * instead of being decoded.
     */
    private inline fun <reified T> call(request: TapHttpRequest) = TapHttpCall(
        request,
        TapHttpParser.SdkDefaultParser<T> { data -> data?.let { TapJson.json.decodeFromJsonElement<T>(it) } }
    )
}
