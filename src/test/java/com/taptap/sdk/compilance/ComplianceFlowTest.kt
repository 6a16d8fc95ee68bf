/*
 * Tests the compliance flow against the ServerFixture's local server under Robolectric. Each test
 * edits the server record, starts the flow, waits for dialogs or callback codes, and presses
 * buttons through ScreenDriver. The tests cover authorization with returning users and expired
 * tokens, pending and failed reviews, and the minor play-time gate under local and server policy.
 * They also cover account switching, config caching on server errors, payment limits, and the
 * initializer's option copying. TapComplianceInternal is process-wide, so testEnvironment is
 * restored in finally.
 */
package com.taptap.sdk.compilance

import android.os.Looper
import android.view.View
import bdoggame.utils.ComplianceHelper
import com.taptap.sdk.compilance.api.PaymentApi
import com.taptap.sdk.compilance.bean.CheckPaymentResult
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.widget.dialog.HealthReminderDialog
import com.taptap.sdk.compilance.widget.dialog.TapAuthorizationDialog
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.api.LoginService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.ScreenDriver

@RunWith(RobolectricTestRunner::class)
class ComplianceFlowTest : ServerFixture() {

    /**
     * Reads the limit type passed to the reminder: 1001 refused, 1002 pending, 1003 failed, 1004
     * allowed.
     */
    private fun reminderType(dialog: HealthReminderDialog) = dialog.arguments.getInt("key_limit_type")

    private fun visible(dialog: HealthReminderDialog, id: Int) = dialog.view!!.findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun adultAgreesThenEntersGameAndIsRememberedUntilTheTokenExpires() {
        startup()
        val dialog = awaitDialog<TapAuthorizationDialog>()
        val tapAuth = prompt("taptap_auth")
        // The dialog shows the taptap_auth prompt's title, description and button label, in layout
        // order.
        assertEquals(
            listOf(tapAuth.getString("title"), tapAuth.getString("description"), tapAuth.getString("positive_button")),
            texts(dialog)
        )
        ScreenDriver.press(dialog, R.id.tv_agree_use_button)
        // Agreeing signs in, exchanges the token and passes checkPlay without a limit, so 500
        // arrives directly with the alert.
        val alert = awaitMessage(500)!!
        assertEquals("健康游戏提示", alert["title"])
        val account = GlobalContext.get().get<LoginService>().getCurrentTapAccount()!!
        // The sign-in asked only for the compliance scope.
        assertEquals(setOf("compliance"), account.accessToken!!.scopes)
        assertTrue(cachedToken().isNotEmpty())

        // Returning user: no authorization dialog.
        startup()
        // The cached token skips the dialog: 500 arrives while nothing is shown.
        awaitMessage(500)
        assertNull(ScreenDriver.shownDialog(activity))

        // A server that no longer knows the token: 9001, the token is forgotten, the next startup asks again.
        server.stop()
        // The restarted server has issued no tokens yet, so the cached one is rejected.
        startServer()
        startup()
        awaitMessage(9001)
        // notifyMessageInternal cleared the cache before delivering 9001.
        assertEquals("", cachedToken())
        startup()
        awaitDialog<TapAuthorizationDialog>()
    }

    @Test
    fun pendingUnverifiedAndClosedAuthorization() {
        // The pending status makes the token exchange answer with goToUnderReview.
        record.getJSONObject("account").put("status", "pending")
        authorize()
        val waiting = awaitDialog<HealthReminderDialog>()
        assertEquals(1002, reminderType(waiting))
        assertEquals(prompt("auth_waiting").getString("title"), texts(waiting)[0])
        // Pressing reruns startup; the authorization dialog it brings back is answered under the
        // failed status set next.
        ScreenDriver.press(waiting, R.id.tv_function_button)

        record.getJSONObject("account").put("status", "failed")
        ScreenDriver.press(awaitDialog<TapAuthorizationDialog>(), R.id.tv_agree_use_button)
        val failed = awaitDialog<HealthReminderDialog>()
        assertEquals(1003, reminderType(failed))
        val authFailed = prompt("auth_failed")
        assertEquals(authFailed.getString("title"), texts(failed)[0])
        // The failed reminder's button carries auth_failed's own label, not the default.
        assertEquals(authFailed.getString("positive_button"), texts(failed).last())

        startup()
        val dialog = awaitDialog<TapAuthorizationDialog>()
        // Closing the dialog sends 1000 and caches nothing.
        dialog.view!!.findViewById<View>(R.id.iv_close)!!.performClick()
        awaitMessage(1000)
        assertTrue(cachedToken().isEmpty())
    }

    @Test
    fun minorPlayTimeGateWithLocalPolicyAndServerHeartbeat() {
        // Turned on so the test can show that only the refused reminder offers the switch button.
        TapComplianceInternal.showSwitchAccount = true
        // With holidayToday set, the 12-year-old is limited but has time left, so the reminder is
        // 1004.
        account(age = 12, holidayToday = true)
        authorize()
        for (model in listOf("local", "server")) {
            account(age = 12, holidayToday = true, policyModel = model)
            // The local round continues the flow that authorize began; the server round needs a
            // new startup to apply the changed policy.
            if (model == "server") startup()
            val allowed = awaitDialog<HealthReminderDialog>()
            assertEquals(model, 1004, reminderType(allowed))
            // The description shows the remaining time in minutes.
            assertTrue(model, Regex("剩余游戏时长 \\d+ 分钟").containsMatchIn(texts(allowed)[1]))
            assertTrue(model, !visible(allowed, R.id.tv_switch_account_button))
            assertEquals("进入游戏", texts(allowed).last())
            ScreenDriver.press(allowed, R.id.tv_function_button)
            // The 500 alert carries the same title that the reminder showed.
            assertEquals(texts(allowed)[0], awaitMessage(500)!!["title"])

            // On a non-holiday, the remaining time is zero, so the reminder is 1001 with an exit
            // label and the switch button visible.
            account(age = 12, holidayToday = false, policyModel = model)
            startup()
            val refused = awaitDialog<HealthReminderDialog>()
            assertEquals(model, 1001, reminderType(refused))
            assertEquals("退出游戏", texts(refused).last())
            assertTrue(model, visible(refused, R.id.tv_switch_account_button))
        }

        // A failed heartbeat outside the time_range policy reaches the app as a network error.
        record.getJSONObject("anti_addiction").put("policy_active", "time_limit")
        record.getJSONObject("time_range").remove("text")
        startup()
        awaitMessage(1200)
    }

    @Test
    fun switchAccountForgetsTheTokenAndAsksAgain() {
        account(age = 12)
        // Going through the game's helper means its 1001 handler reruns startup after the switch.
        ComplianceHelper.getInstance().begin(activity, TapTapSdkOptions("test-client", "test-token", 0), { })
        ScreenDriver.press(awaitDialog<TapAuthorizationDialog>(), R.id.tv_agree_use_button)
        val refused = awaitDialog<HealthReminderDialog>()
        assertTrue(cachedToken().isNotEmpty())
        // Switching clears the token at once, and the helper's restart brings the authorization
        // dialog back.
        ScreenDriver.press(refused, R.id.tv_switch_account_button)
        assertEquals("", cachedToken())
        awaitDialog<TapAuthorizationDialog>()

        // Without showSwitchAccount the reminder offers no switch.
        TapTapSdkOptions("test-client", "test-token", 0, false, true).let {
            ComplianceHelper.getInstance().begin(activity, it, { })
        }
        ScreenDriver.press(awaitDialog<TapAuthorizationDialog>(), R.id.tv_agree_use_button)
        assertTrue(!visible(awaitDialog<HealthReminderDialog>(), R.id.tv_switch_account_button))
    }

    @Test
    fun realNameConfigFallsBackToTheCacheOnServerErrorsOnly() {
        // With real_name_text removed, the config fetch fails; no config is cached yet, so the
        // flow ends in 1200.
        val config = record.remove("real_name_text") as org.json.JSONObject
        startup()
        // Runs the posted work once so the overlay is on screen before it is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("loading overlay while the config is fetched", ScreenDriver.loadingShown(activity))
        awaitMessage(1200)
        assertTrue("loading overlay gone", !ScreenDriver.loadingShown(activity))

        record.put("real_name_text", config)
        // A successful fetch caches the config. The next failing fetch falls back to the cache and
        // still shows its title.
        startup()
        awaitDialog<TapAuthorizationDialog>()
        record.remove("real_name_text")
        startup()
        assertEquals(config.getJSONObject("taptap_auth").getString("title"), texts(awaitDialog<TapAuthorizationDialog>())[0])
    }

    @Test
    fun paymentLimitsByAgeAndMonthlyTotal() {
        account(age = 12)
        authorize()
        awaitDialog<HealthReminderDialog>()
        // These local helpers wait on the callbacks by polling the main looper; the callback
        // adapter fails the test on any error.
        fun check(amount: Int): CheckPaymentResult {
            var answer: CheckPaymentResult? = null
            PaymentApi.checkPayment(amount, callback { answer = it })
            ScreenDriver.await("payable $amount") { answer != null }
            return answer!!
        }
        fun submit(amount: Int) {
            var done = false
            PaymentApi.submitPayment(amount, callback { done = true })
            ScreenDriver.await("submitted $amount") { done }
        }
        val payment = record.getJSONObject("payment")
        // 51 is refused as a single payment while 50 is allowed, so the single limit for this
        // 12-year-old is 50.
        val single = check(51)
        assertEquals(false, single.status)
        assertEquals(payment.getJSONObject("single_exceeded").getString("description"), single.description)
        assertEquals(true, check(50).status)
        // 4 × 50 = 200 has been paid this month, and another 10 would exceed the monthly total.
        repeat(4) { submit(50) }
        val monthly = check(10)
        assertEquals(false, monthly.status)
        assertEquals(payment.getJSONObject("monthly_exceeded").getString("title"), monthly.title)

        // No request so far has carried test_mode.
        assertTrue(server.requests().none { "test_mode" in it })
        TapComplianceInternal.testEnvironment = true
        try {
            check(1)
            submit(1)
        } finally {
            TapComplianceInternal.testEnvironment = false
        }
        // Exactly the two calls made with testEnvironment on sent test_mode=1.
        assertEquals(2, server.requests().count { "test_mode=1" in it })
    }

    /**
     * Adapts a lambda to TapTapCallback; any failure throws and fails the awaiting test.
     */
    private fun <T> callback(onSuccess: (T) -> Unit) = object : TapTapCallback<T> {
        override fun onSuccess(data: T) = onSuccess(data)

        override fun onFail(exception: TapTapException) = throw AssertionError(exception)
    }

    @Test
    fun initializerCopiesOptionsExceptForRegionOne() {
        val initializer = com.taptap.sdk.compilance.di.ComplianceInitializer()
        // Region 1 leaves the earlier values: clientId stays test-client and showSwitchAccount
        // stays true.
        initializer.initialize(activity, TapTapSdkOptions("other-client", "t", 1, false, false))
        assertEquals("test-client", TapComplianceInternal.clientId)
        assertEquals(true, TapComplianceInternal.showSwitchAccount)
        // Region 2 copies the client id, the region and both flags.
        initializer.initialize(activity, TapTapSdkOptions("other-client", "t", 2, false, false))
        assertEquals("other-client", TapComplianceInternal.clientId)
        assertEquals(2, TapComplianceInternal.regionType)
        assertEquals(false, TapComplianceInternal.showSwitchAccount)
        assertEquals(false, TapComplianceInternal.withUserAgeInfo)
    }
}
