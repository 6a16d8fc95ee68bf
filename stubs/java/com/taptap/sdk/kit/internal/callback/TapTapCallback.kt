// Stand-in for the SDK kit's result callback.
package com.taptap.sdk.kit.internal.callback

import com.taptap.sdk.kit.internal.exception.TapTapException

interface TapTapCallback<T> {
    fun onSuccess(data: T)

    fun onFail(exception: TapTapException)
}
