// Stand-in for the SDK kit's HTTP failure: a non-2xx answer, with its status code and body.
package com.taptap.sdk.kit.internal.http

class TapHttpException(val httpCode: Int, message: String) : RuntimeException("HTTP $httpCode: $message")
