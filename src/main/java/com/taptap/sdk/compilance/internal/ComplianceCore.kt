package com.taptap.sdk.compilance.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.http.request.TapHttpRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

private const val LOG_TAG = "TapCompliance"

/**
 * The setting that names the compliance server; read on every request.
 */
const val SERVER_SETTING = "compliance.server"

internal fun logInfo(msg: String) = TapLogger.logi(LOG_TAG, msg)

internal fun logError(msg: String, throwable: Throwable?) = TapLogger.loge(LOG_TAG, msg, throwable = throwable)

/**
 * Because of SupervisorJob, one failed coroutine does not cancel the others in this scope.
 */
internal val complianceScope = CoroutineScope(SupervisorJob())

internal val netApi = ComplianceNetApi()

/**
 * Builds requests against the compliance server; every request carries the client id.
 */
internal class ComplianceNetApi {
    fun get(path: String) = request("GET", path)

    fun postJson(path: String) = request("POST", path)

    private fun request(method: String, path: String): TapHttpRequest {
        // Paths come with and without a leading slash.
        val server = System.getProperty(SERVER_SETTING, "http://127.0.0.1:8787").trimEnd('/')
        // Trimming both sides leaves exactly one slash: base/ with /a/b and base with a/b both
        // give base/a/b.
        return TapHttpRequest(method, server + "/" + path.trimStart('/'))
            .addQuery("client_id", TapComplianceInternal.clientId)
    }
}
