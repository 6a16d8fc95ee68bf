/*
 * Unit-tests the compliance module's rule helpers under Robolectric, on top of ServerFixture,
 * which starts a local compliance server and the SDK before each test. Each test calls one area
 * directly: the night time window, the remaining-time text, alert messages and holidays read from
 * the user's local config, the user's age and remaining time, and sign-in token scopes. The last
 * test points the module at a dead port and checks that fetching the real-name config then fails
 * rather than falling back to a cached copy. Some tests change shared static state, such as the
 * user config and TapComplianceInternal.withUserAgeInfo, and do not restore it.
 */
package com.taptap.sdk.compilance

import com.taptap.sdk.compilance.api.ConfigApi
import com.taptap.sdk.compilance.bean.Local
import com.taptap.sdk.compilance.bean.RealNameConfig
import com.taptap.sdk.compilance.bean.TimeRangeConfig
import com.taptap.sdk.compilance.bean.TipsDesc
import com.taptap.sdk.compilance.bean.UITipsText
import com.taptap.sdk.compilance.bean.UserAntiConfig
import com.taptap.sdk.compilance.bean.UserInfo
import com.taptap.sdk.compilance.internal.SERVER_SETTING
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.compilance.model.TapLoginModel
import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.AccessToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.ScreenDriver
import java.net.ServerSocket
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class ComplianceRulesTest : ServerFixture() {

    /**
     * Gives epoch milliseconds for a clock time on the fixed day 2026-12-18, parsed in the default
     * time zone; the holiday test below lists that same day.
     */
    private fun at(time: String) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-18 $time")!!.time

    @Test
    fun timeWindowCountsSecondsToItsEndOnlyInsideIt() {
        // 20:30 lies inside 20:00–21:00, so 30 minutes (1800 seconds) remain to its end; before
        // the start or one second after the end, the result is 0.
        assertEquals(1800, TapComplianceSettings.getTimeToNightStrict("20:00", "21:00", at("20:30:00")))
        assertEquals(0, TapComplianceSettings.getTimeToNightStrict("20:00", "21:00", at("19:59:00")))
        assertEquals(0, TapComplianceSettings.getTimeToNightStrict("20:00", "21:00", at("21:00:01")))
        // The test expects 0 for a window that wraps past midnight, even at 23:00, and for empty
        // bounds.
        assertEquals(0, TapComplianceSettings.getTimeToNightStrict("22:00", "08:00", at("23:00:00")))
        assertEquals(0, TapComplianceSettings.getTimeToNightStrict("", "", at("20:30:00")))
    }

    @Test
    fun restTimeTextInMinutesOrSeconds() {
        // The number replaces the part between the # marks; the unit that follows it is rewritten
        // when under a minute.
        val text = "今日剩余 # \${remaining} # 分钟"
        // Whole minutes are rounded up, so 61 seconds shows as 2 minutes while exactly 60 shows as
        // 1.
        assertEquals("今日剩余 2 分钟", TapComplianceSettings.getRestTime(text, 61))
        assertEquals("今日剩余 1 分钟", TapComplianceSettings.getRestTime(text, 60))
        assertEquals("今日剩余 45 秒", TapComplianceSettings.getRestTime(text, 45))
        // Only the unit after the placeholder turns into seconds; the same word earlier in the
        // text stays.
        assertEquals("分钟内 45 秒", TapComplianceSettings.getRestTime("分钟内 # \${remaining} # 分钟", 45))
        // Text with no placeholder comes back unchanged.
        assertEquals("无占位 分钟", TapComplianceSettings.getRestTime("无占位 分钟", 45))
    }

    @Test
    fun alertMessageAndHolidaysComeFromTheLocalConfig() {
        val text = UITipsText(TipsDesc("可玩", "剩余 # \${remaining} # 分钟"), TipsDesc("不可玩", "请休息"))
        UserModel.updateUserAntiConfig(UserAntiConfig(local = Local(TimeRangeConfig("20:00", "21:00", text, listOf("2026-12-18")))))
        // With 0 seconds left and a non-empty server title, the server's title and text are
        // returned as given.
        assertEquals(mapOf("title" to "服务端", "description" to "文案"), TapComplianceSettings.generateAlertMessage(0, "服务端", "文案"))
        // With time left and an empty title, the local playable tips are used, and 150 seconds
        // rounds up to 3 minutes.
        assertEquals(mapOf("title" to "可玩", "description" to "剩余 3 分钟"), TapComplianceSettings.generateAlertMessage(150, "", "文案"))
        // A null description falls back to the local not-playable tips, even when a title is
        // given.
        assertEquals(mapOf("title" to "不可玩", "description" to "请休息"), TapComplianceSettings.generateAlertMessage(0, "标题", null))
        assertTrue(TapComplianceSettings.isHoliday(at("10:00:00")))
        // One day later is not in the holiday list.
        assertFalse(TapComplianceSettings.isHoliday(at("10:00:00") + 24 * 3600 * 1000))

        // A config without local rules keeps the holidays of the last one.
        UserModel.updateUserAntiConfig(UserAntiConfig())
        assertTrue(TapComplianceSettings.isHoliday(at("10:00:00")))
    }

    @Test
    fun userInfoAdultAndRemainingTime() {
        // Ages of 18 and over count as adult; the default UserInfo does not.
        assertTrue(UserInfo(ageLimit = 18).isAdult())
        assertTrue(UserInfo(ageLimit = 110).isAdult())
        assertFalse(UserInfo(ageLimit = 16).isAdult())
        assertFalse(UserInfo().isAdult())
        val user = UserInfo(remainTime = 120)
        // Subtracting 300 seconds from 120 stops at 0 instead of going negative.
        user.updateRemainTime(300)
        assertEquals(0, user.getRemainTime())
        user.resetRemainTime(100)
        // After a reset to 100, a negative update adds time: 100 − (−20) = 120.
        user.updateRemainTime(-20)
        assertEquals(120, user.getRemainTime())
    }

    @Test
    fun signInTokenScopesAgainstAgeInfo() {
        val basic = AccessToken("t", setOf("compliance_basic"))
        val full = AccessToken("t", setOf("compliance"))
        // With age info required, only the full compliance scope passes the local check.
        TapComplianceInternal.withUserAgeInfo = true
        assertFalse(TapLoginModel.checkAccessTokenLocally(basic))
        assertTrue(TapLoginModel.checkAccessTokenLocally(full))
        assertFalse("no account signed in", TapLoginModel.checkAccessTokenLocally(null))
        TapComplianceInternal.withUserAgeInfo = false
        // Without age info, the basic scope is enough, but a token holding neither compliance
        // scope still fails.
        assertTrue(TapLoginModel.checkAccessTokenLocally(basic))
        assertFalse(TapLoginModel.checkAccessTokenLocally(AccessToken("t", setOf("public_profile"))))

        // Agreeing without age info asks for the basic scope only.
        authorize()
        // Waits until the module raises message code 500 before reading the account.
        awaitMessage(500)
        // Reads the signed-in account from the sign-in service that the SDK start registered in
        // Koin.
        assertEquals(setOf("compliance_basic"), org.koin.core.context.GlobalContext.get()
            .get<com.taptap.sdk.login.api.LoginService>().getCurrentTapAccount()!!.accessToken!!.scopes)
    }

    @Test
    fun realNameConfigNetworkFailureIgnoresTheCache() {
        // Waits for the cache write to finish so that the fetch below could see the cached config.
        TapComplianceSettings.cacheRealNameConfig(RealNameConfig(manualAuthEnable = true))!!.let {
            ScreenDriver.await("cached") { it.isCompleted }
        }
        // Binding port 0 and closing the socket at once leaves a port that nothing listens on, so
        // the request cannot connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty(SERVER_SETTING, "http://127.0.0.1:$closedPort")
        var failure: TapTapException? = null
        ConfigApi.fetchRealNameConfig(object : TapTapCallback<RealNameConfig> {
            // Any success, including one served from the cache, fails the test.
            override fun onSuccess(data: RealNameConfig) = throw AssertionError("cache used for a network failure")

            override fun onFail(exception: TapTapException) {
                failure = exception
            }
        })
        // The test passes once onFail has stored an exception.
        ScreenDriver.await("failure") { failure != null }
    }
}
