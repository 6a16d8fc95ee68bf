/*
 * Provides coroutine helpers on complianceScope, plus window, dialog and random-string utilities.
 * runAsync launches on IO, runOnMain and runOnMainWithDelay launch on Main, and dispatchMain
 * switches a running coroutine to Main and waits for the result.
 */
package com.taptap.sdk.compilance.extensions

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.Window

import com.taptap.sdk.compilance.internal.complianceScope

import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun runAsync(block: suspend () -> Unit): Job = complianceScope.launch(Dispatchers.IO) {
    block()
}

internal fun runOnMain(block: suspend () -> Unit): Job {
    return runOnMainWithDelay(0, block)
}

/**
 * With the default of 0 the block still runs in a new coroutine on Main, not inline in the caller.
 */
internal fun runOnMainWithDelay(delayMillis: Long = 0, block: suspend () -> Unit): Job {
    return complianceScope.launch(Dispatchers.Main) {
        delay(delayMillis)
        block()
    }
}

/**
 * Suspends the caller until the block finishes, whereas runOnMain returns its Job at once.
 */
internal suspend fun dispatchMain(block: suspend () -> Unit) {
    withContext(Dispatchers.Main) {
        block()
    }
}

internal fun Window.hideNavBar() {
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    // Reapplies the full immersive flag set each time system UI visibility changes, because the
    // single hide-navigation flag is cleared once the user interacts.
    decorView.setOnSystemUiVisibilityChangeListener {
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
}

internal fun Dialog.fixHoloThemeIssue() {
    runCatching {
        val identifier =
            context.resources.getIdentifier("android:id/titleDivider", null, null)
        // If the view is missing, the !! throws, and runCatching only prints the stack trace.
        findViewById<View>(identifier)!!.setBackgroundColor(Color.TRANSPARENT)
    }.exceptionOrNull()?.printStackTrace()
}

internal fun getRandomString(length: Int): String {
    val str = "abcdefghijklmnopqrstuvwxyz0123456789"
    val sb = StringBuffer()
    for (i in 0 until length) {
        // Every index below str's length is valid; e.g. length 8 gives eight chars from a–z and
        // 0–9, and length 0 gives "".
        sb.append(str[Random.nextInt(str.length)])
    }
    return sb.toString()
}
