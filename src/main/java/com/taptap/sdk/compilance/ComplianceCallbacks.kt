package com.taptap.sdk.compilance

import com.taptap.sdk.compilance.bean.IdentityVerifyState

/**
 * Answers from the health reminder's main button: 1002 asks to check a pending review again,
 * 1004 enters the game.
 */
interface HealthReminderCallback {
    /**
     * In this module both run the same action: the recheck restarts the startup, and entering
     * sends 500.
     */
    fun checkPending()

    fun enterGame()
}

/**
 * Outcomes of the real-name authorization dialog.
 */
interface ComplianceAuthorizationCallback {
    fun onCloseRealName()

    fun goToRealNameManual(fromTapTap: Boolean)

    fun onRealNameSuccess(identifyState: IdentityVerifyState)

    fun goToUnderReview()
}

/**
 * Outcomes of authorizing through the platform sign-in and the token exchange.
 */
interface TapAuthorizationCallback {
    fun onSuccess(identifyState: IdentityVerifyState)

    fun onCancel()

    fun onFail(e: Throwable)

    fun goToUnderReview()

    fun goToRealNameManual()
}
