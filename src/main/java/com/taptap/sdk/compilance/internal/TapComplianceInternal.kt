/*
 * Runs the compliance flow and holds its state in a single process-wide object. startup fetches
 * the real-name config, then restores a cached token or shows the authorization dialog. checkPlay
 * fetches the user's anti-addiction config and play state, then either admits the user or shows a
 * health reminder. Every outcome reaches the game through notifyMessageInternal. The loading
 * dialog field is shared by all steps, so showLoading and hideLoading bracket each network wait.
 */
package com.taptap.sdk.compilance.internal

import android.app.Activity
import com.taptap.sdk.compilance.ComplianceAuthorizationCallback
import com.taptap.sdk.compilance.HealthReminderCallback
import com.taptap.sdk.compilance.TapTapComplianceCallback
import com.taptap.sdk.compilance.api.ConfigApi
import com.taptap.sdk.compilance.bean.CheckPlayResult
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.bean.RealNameConfig
import com.taptap.sdk.compilance.bean.UserAntiConfig
import com.taptap.sdk.compilance.bean.UserInfo
import com.taptap.sdk.compilance.constants.ComplianceMessage
import com.taptap.sdk.compilance.extensions.getRandomString
import com.taptap.sdk.compilance.extensions.runOnMain
import com.taptap.sdk.compilance.model.PlayLogModel
import com.taptap.sdk.compilance.model.TapLoginModel
import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.compilance.widget.dialog.ComplianceLoadingDialog
import com.taptap.sdk.compilance.widget.dialog.HealthReminderDialog
import com.taptap.sdk.compilance.widget.dialog.TapAuthorizationDialog
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal object TapComplianceInternal {
    var showSwitchAccount = false
    var withUserAgeInfo = false
    /**
     * Sent as the client_id query on every request that ComplianceNetApi builds.
     */
    var clientId = ""
    var regionType = 0
    /**
     * Holds the id from the last startup call; forgetUser clears the cached tokens stored under
     * it.
     */
    var userId = ""
    var testEnvironment = false
    var complianceCallback: TapTapComplianceCallback? = null
    /**
     * Non-null only while an overlay is shown, so at most one overlay exists at a time.
     */
    private var loadingDialog: ComplianceLoadingDialog? = null

    fun isTestEnvironment() = testEnvironment

    /**
     * Delivers a message to the registered callback on the main thread, closing the loading
     * overlay. 9001 first forgets the user's cached token and unbinds the user.
     */
    fun notifyMessageInternal(code: Int, extra: Map<String, Any>? = null) {
        // The user is forgotten on the calling thread, before the message is posted. When the game
        // reacts by calling startup again, the token is already gone and the authorization dialog
        // appears.
        if (code == ComplianceMessage.TOKEN_EXPIRED) {
            forgetUser()
        }
        runOnMain {
            // The overlay is hidden before calling out, so a callback that restarts startup can
            // show a fresh overlay instead of finding the old one still set.
            hideLoading()
            complianceCallback?.onComplianceResult(code, extra)
        }
    }

    fun switchAccount() {
        // Forgetting comes first, so the startup that the 1001 handler runs finds no token and
        // asks for authorization again.
        forgetUser()
        notifyMessageInternal(ComplianceMessage.SWITCH_ACCOUNT)
    }

    private fun forgetUser() {
        TapComplianceSettings.clearAllCachedToken(userId)
        UserModel.unbindUser()
    }

    /**
     * Real-name config, then a cached token or the authorization dialog, then the play check.
     */
    fun startup(activity: Activity, userId: String) {
        this.userId = userId
        // Each startup begins a new 32-character session id, which every heartbeat of this run
        // carries.
        PlayLogModel.sessionId = getRandomString(32)
        // The overlay stays up through the config fetch and, when a token is cached, through
        // checkPlay; the dialog branch hides it first.
        showLoading(activity)
        ConfigApi.fetchRealNameConfig(object : TapTapCallback<RealNameConfig> {
            override fun onSuccess(data: RealNameConfig) {
                TapComplianceSettings.realNameConfig = data
                val token = TapComplianceSettings.getCachedAccessTokenV2()
                // An empty string means no cached token, and only in that case is the user asked
                // to authorize.
                if (token.isEmpty()) {
                    hideLoading()
                    showAuthorization(activity, data)
                } else {
                    // The restored user has only an id and a token; checkPlay fills in the age
                    // limit later from the anti-addiction config.
                    UserModel.updateCurrentUserInfo(UserInfo(userId = userId, accessToken = token))
                    checkPlay(activity)
                }
            }

            override fun onFail(exception: TapTapException) {
                // A bad client and a network failure are not told apart here; both end the flow
                // with the same code.
                notifyMessageInternal(ComplianceMessage.INVALID_CLIENT_OR_NETWORK_ERROR)
            }
        })
    }

    private fun showAuthorization(activity: Activity, config: RealNameConfig) {
        // Declared lateinit so the callback object can refer to the dialog it is passed into.
        lateinit var dialog: TapAuthorizationDialog
        dialog = TapAuthorizationDialog.newInstance(
            TapLoginModel.isTapLoggedIn(),
            config.manualAuthEnable,
            object : ComplianceAuthorizationCallback {
                override fun onCloseRealName() {
                    notifyMessageInternal(ComplianceMessage.EXITED)
                }

                override fun onRealNameSuccess(identifyState: IdentityVerifyState) {
                    UserModel.updateIdentifyState(identifyState)
                    // The token is cached so the next startup skips the dialog and goes straight
                    // to checkPlay.
                    TapComplianceSettings.cacheAccessTokenV2(identifyState.accessToken)
                    showLoading(activity)
                    checkPlay(activity)
                }

                // The reminder's button reruns startup from the beginning. No token is cached yet,
                // so that run shows the authorization dialog again.
                override fun goToUnderReview() {
                    dialog.dismissAllowingStateLoss()
                    // The reminder reads its texts from the config's auth_waiting prompt.
                    showReminder(activity, 1002, "", "", "") { startup(activity, userId) }
                }

                // Unlike the pending case, the authorization dialog stays open underneath.
                // showReminder turns missing texts into empty strings, and only the button label
                // has a default here.
                override fun goToRealNameManual(fromTapTap: Boolean) {
                    // No manual form in this game: the auth_failed prompt, whose button exits.
                    val failed = config.realNameText?.authFailed
                    showReminder(activity, 1003, failed?.title, failed?.description, failed?.positiveButtonText ?: "退出游戏")
                }
            })
        dialog.show(activity.fragmentManager, "tap_authorization")
    }

    private fun checkPlay(activity: Activity) {
        ConfigApi.fetchUserAntiConfig(object : TapTapCallback<UserAntiConfig> {
            override fun onSuccess(data: UserAntiConfig) {
                val user = UserModel.currentUser
                // An age limit already set by the token exchange takes precedence. The config's
                // value fills it only when it is absent, and a null config state leaves it null.
                if (user != null && user.ageLimit == null) {
                    UserModel.updateCurrentUserInfo(user.copy(ageLimit = data.realNameState?.ageLimit))
                }
                PlayLogModel.checkUserState(object : TapTapCallback<Pair<Boolean, CheckPlayResult>> {
                    override fun onSuccess(data: Pair<Boolean, CheckPlayResult>) {
                        val (limited, result) = data
                        // The alert is built before branching so the same title and description go
                        // to the reminder and, as extra, to the 500 message. The casts assume
                        // generateAlertMessage puts strings under both keys.
                        val alert = TapComplianceSettings.generateAlertMessage(result.remainTime, result.title, result.description)
                        val title = alert["title"] as String
                        val description = alert["description"] as String
                        // Three outcomes are possible. If the user is not limited, 500 is sent at
                        // once. If the user is limited with remainTime 30, reminder 1004 appears
                        // and its button sends 500. If the user is limited with remainTime 0,
                        // reminder 1001 appears with an exit label and no action.
                        when {
                            !limited -> notifyMessageInternal(ComplianceMessage.LOGIN_SUCCESS, alert)
                            result.remainTime > 0 -> showReminder(activity, 1004, title, description, "进入游戏") {
                                notifyMessageInternal(ComplianceMessage.LOGIN_SUCCESS, alert)
                            }
                            else -> showReminder(activity, 1001, title, description, "退出游戏")
                        }
                    }

                    // A failure of either fetch ends the flow with the network error code and
                    // leaves no dialog open.
                    override fun onFail(exception: TapTapException) {
                        notifyMessageInternal(ComplianceMessage.INVALID_CLIENT_OR_NETWORK_ERROR)
                    }
                })
            }

            override fun onFail(exception: TapTapException) {
                notifyMessageInternal(ComplianceMessage.INVALID_CLIENT_OR_NETWORK_ERROR)
            }
        })
    }

    private fun showReminder(
        activity: Activity, limitType: Int, title: String?, description: String?, positiveText: String,
        action: () -> Unit = {}
    ) {
        // The overlay is hidden because the reminder replaces it as what the user sees.
        hideLoading()
        // Both answers run the same action, so one lambda serves both the pending recheck and the
        // enter-game button.
        val callback = object : HealthReminderCallback {
            override fun checkPending() = action()

            override fun enterGame() = action()
        }
        HealthReminderDialog.newInstance(limitType, title ?: "", description ?: "", positiveText, reminderCallback = callback)
            .show(activity.fragmentManager, "health_reminder")
    }

    private fun showLoading(activity: Activity) {
        // This guard keeps overlays from stacking when startup and onRealNameSuccess both call
        // this method.
        if (loadingDialog == null) {
            loadingDialog = ComplianceLoadingDialog().also { it.show(activity.fragmentManager, "compliance_loading") }
        }
    }

    private fun hideLoading() {
        // Does nothing when no overlay is set. Allowing state loss lets the dismissal run after
        // the activity has saved its state.
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = null
    }
}
