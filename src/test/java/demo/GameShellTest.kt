/*
 * Drives the game shell under Robolectric on top of ServerFixture: launch through the splash ad
 * and compliance into MainActivity, then the JSBridge calls that the game's JS makes. Bridge
 * answers are read back from the log tag ExportJavaFunction, and events from the tag
 * MobclickAgent. The ad stubs supply the splash panel and the rewarded video, and AdsHelper is a
 * shared singleton, so the test restores any field it changes. The restart test traps System.exit
 * with a SecurityManager, and the last test checks the texture view that j adds to the main
 * layout.
 */
package demo

import android.content.Intent
import bdoggame.utils.AdsHelper
import android.content.pm.ActivityInfo
import android.graphics.SurfaceTexture
import android.view.TextureView
import android.view.ViewGroup
import android.widget.AbsoluteLayout
import android.widget.FrameLayout
import com.kgjoys.wtht.R
import com.taptap.sdk.compilance.ServerFixture
import com.taptap.sdk.compilance.widget.dialog.TapAuthorizationDialog
import eldetia.game.browser.a.b
import eldetia.game.browser.a.j
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import start.ScreenDriver
import java.security.Permission
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class GameShellTest : ServerFixture() {

    /**
     * Uses the manifest's launcher intent, so StartActivity starts as it would from the home
     * screen.
     */
    private fun launcher() = activity.packageManager.getLaunchIntentForPackage(activity.packageName)!!

    private fun mainActivity() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /** Runs a bridge call and returns what JS received since. */
    private fun toJs(call: () -> Unit): List<String> {
        // Counts the earlier entries, idles the main looper so that posted answers run, and
        // returns only the new ones.
        val before = logged("ExportJavaFunction").size
        call()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return logged("ExportJavaFunction").drop(before)
    }

    @Test
    fun launchShowsSplashAdStartsComplianceOnceThenMainActivity() {
        val controller = Robolectric.buildActivity(StartActivity::class.java, launcher()).setup()
        val start = controller.get()
        // The splash screen is locked to portrait, following the sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, start.requestedOrientation)
        val container = start.findViewById<FrameLayout>(R.id.splash_ad_container)!!
        val metrics = start.resources.displayMetrics
        // The splash container fills the whole display.
        assertEquals(metrics.widthPixels, container.layoutParams.width)
        assertEquals(metrics.heightPixels, container.layoutParams.height)
        // The stub splash ad adds one panel, then removes it again after its display time.
        ScreenDriver.await("the splash ad") { container.childCount == 1 }
        ScreenDriver.await("the splash ad to end") { container.childCount == 0 }
        controller.pause().resume()

        val dialog = ScreenDriver.shownDialog(start) as TapAuthorizationDialog
        ScreenDriver.press(dialog, com.taptap.sdk.compilance.R.id.tv_agree_use_button)
        var next: Intent? = null
        // nextStartedActivity is consumed when read, so the intent is kept for the later checks.
        ScreenDriver.await("MainActivity") { shadowOf(start).nextStartedActivity?.also { next = it } != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(start.isFinishing)
        // Exactly one global-config request shows that compliance started only once during the
        // launch.
        assertEquals(1, server.requests().count { it.startsWith("GET /real-name/v1/get-global-config") })

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertSame(main, JSBridge.mMainActivity)
        val adsActivity = AdsHelper::class.java.getDeclaredField("activity").apply { isAccessible = true }
        // AdsHelper keeps its activity in a private field, read here by reflection.
        assertSame(main, adsActivity.get(AdsHelper.getInstance()))
        assertTrue(main.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) is AbsoluteLayout)
    }

    @Test
    fun saveDataLanguageAndInitAnswerThroughCallBackToJs() {
        mainActivity()
        // With nothing saved, the JS answer ends in an empty value after the colon.
        assertEquals(listOf("JSBridge.getSaveData: "), toJs { JSBridge.getSaveData() })
        assertEquals(listOf("JSBridge.getSaveData: level=3"), toJs {
            JSBridge.saveData("level=3")
            JSBridge.getSaveData()
        })
        assertEquals(listOf("JSBridge.getAnitIsSuccess: true"), toJs { JSBridge.getAnitIsSuccess() })
        Locale.setDefault(Locale.CHINA)
        // The language is the lower-case language and country joined by an underscore; a locale
        // with no country gives "en_".
        assertEquals("zh_cn", JSBridge.getLanguage())
        Locale.setDefault(Locale.ENGLISH)
        assertEquals("en_", JSBridge.getLanguage())
    }

    @Test
    fun rewardedVideoAnswersSuccessOrTheError() {
        mainActivity()
        assertEquals(listOf("JSBridge.showAdVideo: {\"success\":1}"), toJs { JSBridge.showAdVideo() })
        val placement = AdsHelper::class.java.getDeclaredField("placementId").apply { isAccessible = true }
        // An empty placement id makes the stub fail the load, and its error text reaches JS as
        // errMsg.
        placement.set(AdsHelper.getInstance(), "")
        try {
            val answer = JSONObject(toJs { JSBridge.showAdVideo() }.single().substringAfter(": "))
            assertEquals(0, answer.getInt("success"))
            assertEquals("no placement id", answer.getString("errMsg"))
        } finally {
            // The singleton outlives this test, so the placement id is put back even when an
            // assertion fails.
            placement.set(AdsHelper.getInstance(), "YOUR_REWARD_PLACEMENT_ID")
        }
    }

    @Test
    fun statSendsTheEventWithItsQueryAndDropsBadJson() {
        mainActivity()
        JSBridge.stat("{\"id\":\"level_up\",\"query\":{\"level\":3}}")
        JSBridge.stat("{\"id\":\"open\"}")
        JSBridge.stat("not json")
        JSBridge.stat("{\"query\":{}}")
        // Only events with an id are sent, with the query map after the id when there is one;
        // malformed JSON and a missing id send nothing.
        assertEquals(listOf("onEvent level_up {level=3}", "onEvent open"), logged("MobclickAgent"))
    }

    @Test
    fun restartStartsTheLauncherAsANewTaskThenExits() {
        val main = mainActivity()
        val exits = mutableListOf<Int>()
        System.setSecurityManager(object : SecurityManager() {
            // Leaves every other permission check open so that only exit is trapped.
            override fun checkPermission(perm: Permission) {}

            override fun checkExit(status: Int) {
                exits.add(status)
                // Throwing stops the exit, so the JVM keeps running the tests.
                throw SecurityException("exit trapped")
            }
        })
        try {
            JSBridge.restartApp()
            // Reaching this line means restartApp never tried to exit.
            throw AssertionError("restartApp returned")
        } catch (expected: SecurityException) {
        } finally {
            // Removes the manager even when the call fails, so later tests can exit normally.
            System.setSecurityManager(null)
        }
        assertEquals(listOf(0), exits)
        val restart = shadowOf(main).nextStartedActivity
        assertEquals(StartActivity::class.java.name, restart.component!!.className)
        // The restart must clear the old task and start a new one, with no other flags set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
    }

    @Test
    fun videoTargetLifecycle() {
        val main = mainActivity()
        val layout = main.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as AbsoluteLayout
        val target = j(main, layout)
        ScreenDriver.await("the texture view") { layout.childCount == 1 }
        val view = layout.getChildAt(0) as TextureView
        val params = view.layoutParams as AbsoluteLayout.LayoutParams
        val metrics = main.resources.displayMetrics
        // The texture view fills the display from the top-left corner.
        assertEquals(listOf(metrics.widthPixels, metrics.heightPixels, 0, 0), listOf(params.width, params.height, params.x, params.y))

        val calls = mutableListOf<String>()
        target.a(b { calls.add("first") })
        target.a(b { calls.add("second") })
        assertFalse(target.b())
        // Calling the listener by hand stands for the surface becoming ready; both callbacks given
        // before it must run, in order.
        view.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), params.width, params.height)
        assertEquals(listOf("first", "second"), calls)
        assertTrue(target.d() != null && target.b())
        val frame = target.c()
        assertFalse(target.b())
        assertSame(frame, target.c())

        // Setting the width it already has keeps the same frame object; only a real change of size
        // gives a new one.
        target.c(metrics.widthPixels)
        assertSame(frame, target.c())
        target.c(100)
        target.d(50)
        val resized = target.c()
        assertNotSame(frame, resized)
        assertEquals(listOf(100, 50), listOf(resized.width, resized.height))
        target.d(50)
        assertSame(resized, target.c())

        target.a()
        // Disposal removes the texture view from the layout.
        ScreenDriver.await("disposal") { layout.childCount == 0 }
        assertNull(target.d())
    }
}
