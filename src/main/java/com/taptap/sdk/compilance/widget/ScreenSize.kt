/*
 * Report the activity's display width and height in pixels, read from its resources' display
 * metrics.
 */
package com.taptap.sdk.compilance.widget

import android.app.Activity

fun getScreenWidth(activity: Activity): Int = activity.resources.displayMetrics.widthPixels

fun getScreenHeight(activity: Activity): Int = activity.resources.displayMetrics.heightPixels
