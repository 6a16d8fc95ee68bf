// Stand-in for the SDK kit's retry policy: the default retries network and 5xx failures a few
// times, waiting as the request's backoff says.
package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.extensions.isServerError
import java.io.IOException

interface TapHttpRetry {
    /** Milliseconds to wait before retry [attempt] after [error], or null to give up. */
    fun retryDelay(attempt: Int, error: Throwable): Long?

    class SdkDefault(private val backoff: (Int) -> Long, private val maxRetries: Int = 2) : TapHttpRetry {
        override fun retryDelay(attempt: Int, error: Throwable) =
            if (attempt <= maxRetries && (error is IOException || error.isServerError())) backoff(attempt) else null
    }
}
