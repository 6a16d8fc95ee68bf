/*
 * Sends payment requests to the compliance backend on a background coroutine and reports each
 * outcome on the main thread. submitPayment posts the amount in a JSON body, while checkPayment
 * sends it as a query parameter. Both add test_mode=1 in the test environment and attach the
 * current user's access token as a header. Each then runs a TapHttpCall, whose parser decodes the
 * response and whose retry policy uses the request's backoff handler, and awaits enqueueResult.
 * Success goes to callback.onSuccess; failure goes either to a token-expired compliance message or
 * to callback.onFail. The returned Job belongs to the caller.
 */
package com.taptap.sdk.compilance.api

import com.taptap.sdk.compilance.bean.CheckPaymentResult
import com.taptap.sdk.compilance.constants.ComplianceMessage
import com.taptap.sdk.compilance.constants.RequestPath
import com.taptap.sdk.compilance.extensions.dispatchMain
import com.taptap.sdk.compilance.extensions.runAsync
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.internal.logInfo
import com.taptap.sdk.compilance.internal.netApi
import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.isTokenExpired
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.Job
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject

object PaymentApi {
    @Suppress("TooGenericExceptionCaught", "NestedBlockDepth")
    fun submitPayment(amount: Int, callback: TapTapCallback<JsonElement>): Job {
        return runAsync {
            val amountJson = JSONObject().apply {
                put("amount", amount)
            }

            val param = netApi.postJson(RequestPath.SUBMIT_PAYMENT)
            // The body is a new JSONObject parsed from amountJson's string form, so it holds the
            // same single "amount" key, e.g. {"amount":600} for amount 600.
            val body = JSONObject(amountJson.toString())
            if (TapComplianceInternal.isTestEnvironment()) {
                param.addQuery("test_mode", "1")
            }
            param.addBody(body)
            logInfo("TapComplianceApi post: body=$body")
            // With no current user the header is still added, carrying an empty value instead of
            // being omitted.
            val request = param.addHeader(
                "X-TAP-Anti-Addiction-Token",
                UserModel.currentUser?.accessToken ?: ""
            )

            TapHttpCall(
                request,
                TapHttpParser.SdkDefaultParser<JsonElement> { jsonObject: JsonObject? ->
                    try {
                        // A null response object decodes to null. Any decoding exception is logged
                        // and also yields null, so a malformed payload never throws out of the
                        // parser lambda.
                        jsonObject?.let { TapJson.json.decodeFromJsonElement<JsonElement?>(it) }
                    } catch (e: Exception) {
                        TapLogger.loge(TapJson.TAG, throwable = e)
                        null
                    }
                },
                TapHttpRetry.SdkDefault(request.backoffHandler)
            ).enqueueResult()
                .also { result ->
                    if (result.isSuccess) {
                        dispatchMain {
                            // getOrThrow cannot throw here because isSuccess was checked first.
                            // The callback runs on the main thread.
                            callback.onSuccess(result.getOrThrow())
                        }
                    } else {
                        result.exceptionOrNull()?.let { exception ->
                            dispatchMain {
                                // On an expired token only the compliance message is sent, and the
                                // callback receives neither onSuccess nor onFail, so callers
                                // waiting on it get no reply.
                                if (exception.isTokenExpired()) {
                                    TapComplianceInternal.notifyMessageInternal(ComplianceMessage.TOKEN_EXPIRED)
                                } else {
                                    // Other failures are wrapped in a TapTapException whose
                                    // message keeps the original cause text.
                                    callback.onFail(TapTapException("submitPayment failed, cause ${exception.message}"))
                                }
                            }
                        }
                    }
                }
        }
    }

    @Suppress("TooGenericExceptionCaught", "NestedBlockDepth")
    fun checkPayment(amount: Int, callback: TapTapCallback<CheckPaymentResult>): Job {
        return runAsync {
            // This is a GET rather than a JSON post. The amount travels as its decimal string,
            // e.g. 600 becomes amount=600 in the query.
            val param = netApi.get(RequestPath.CHECK_PAYABLE)
            param.addQuery("amount", amount.toString())
            if (TapComplianceInternal.isTestEnvironment()) {
                param.addQuery("test_mode", "1")
            }
            val request = param.addHeader(
                "X-TAP-Anti-Addiction-Token",
                UserModel.currentUser?.accessToken ?: ""
            )

            TapHttpCall(
                request,
                TapHttpParser.SdkDefaultParser<CheckPaymentResult> { jsonObject: JsonObject? ->
                    try {
                        // The response is decoded straight into CheckPaymentResult. A shape
                        // mismatch is logged and turned into null, the same as in submitPayment.
                        jsonObject?.let { TapJson.json.decodeFromJsonElement<CheckPaymentResult?>(it) }
                    } catch (e: Exception) {
                        TapLogger.loge(TapJson.TAG, throwable = e)
                        null
                    }
                },
                TapHttpRetry.SdkDefault(request.backoffHandler)
            ).enqueueResult()
                .also { result ->
                    if (result.isSuccess) {
                        dispatchMain {
                            callback.onSuccess(result.getOrThrow())
                        }
                    } else {
                        result.exceptionOrNull()?.let { exception ->
                            dispatchMain {
                                if (exception.isTokenExpired()) {
                                    // As in submitPayment, token expiry is reported only through
                                    // the compliance message, and the callback is left uncalled.
                                    TapComplianceInternal.notifyMessageInternal(ComplianceMessage.TOKEN_EXPIRED)
                                } else {
                                    callback.onFail(TapTapException("checkPayment failed, cause ${exception.message}"))
                                }
                            }
                        }
                    }
                }
        }
    }
}
