// Stand-in for the SDK kit's extensions: HTTP error kinds, dp to px, view visibility.
package com.taptap.sdk.kit.internal.extensions

import android.content.res.Resources
import android.view.View
import com.taptap.sdk.kit.internal.http.TapHttpException

fun Throwable.isServerError() = (this as? TapHttpException)?.httpCode?.let { it in 500..599 } == true

fun Throwable.isTokenExpired() = (this as? TapHttpException)?.httpCode == 401

fun Float.toPx(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun View?.visible() {
    this?.visibility = View.VISIBLE
}

fun View?.gone() {
    this?.visibility = View.GONE
}
