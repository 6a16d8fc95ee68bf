/*
 * Drives the launcher flow end to end. launch prepares the server record, starts the local server
 * and points the module at it through SERVER_SETTING. run then waits for the splash, handles each
 * new dialog exactly once, and stops when StartActivity starts another activity or finishes with
 * no dialog left. Finally it requires that the next activity is MainActivity, builds it from that
 * intent, and reports whether JSBridge refers to it.
 */
package start

import android.app.Activity
import com.anythink.splashad.api.ATSplashAd
import com.kgjoys.wtht.R
import com.taptap.sdk.compilance.internal.SERVER_SETTING
import com.taptap.sdk.compilance.widget.dialog.HealthReminderDialog
import com.taptap.sdk.compilance.widget.dialog.TapAuthorizationDialog
import demo.JSBridge
import demo.MainActivity
import demo.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ComplianceServer
import com.taptap.sdk.compilance.R as ComplianceR

/**
 * The app's start in its host, Robolectric: launches StartActivity from the launcher intent
 * against the server stand-in, prints each screen it passes and presses what a user would, until
 * MainActivity starts. -Dstart.age=N puts an account of that age on record (default: the data
 * file's adult).
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun launch() {
        val record = ComplianceServer.loadRecord()
        // The value is parsed with toInt, so a non-numeric start.age fails before the server
        // starts.
        System.getProperty("start.age")?.let { record.getJSONObject("account").put("age", it.toInt()) }
        val server = ComplianceServer(record)
        // Set before StartActivity is built, because ComplianceNetApi reads this property on every
        // request.
        System.setProperty(SERVER_SETTING, server.start())
        try {
            run()
        } finally {
            // Runs even when run throws, so a failed launch does not leave the server running.
            server.stop()
        }
    }

    private fun run() {
        val app = RuntimeEnvironment.getApplication()
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity: Activity = Robolectric.buildActivity(StartActivity::class.java, launchIntent).setup().get()
        val container = activity.findViewById<android.view.ViewGroup>(R.id.splash_ad_container)!!
        ScreenDriver.await("the splash ad") { container.childCount > 0 }
        screen("Splash (StartActivity)", listOf("container ${container.layoutParams.width}x${container.layoutParams.height}") + ScreenDriver.texts(container))
        // Tracks dialogs by identity, so each one is printed and pressed only once even though the
        // loop sees it on every poll.
        val shown = HashSet<Any>()
        var next: android.content.Intent? = null
        // The timeout adds the splash ad's display time on top of one minute.
        ScreenDriver.await("MainActivity", timeoutMillis = 60_000 + ATSplashAd.DISPLAY_MILLIS) {
            next = shadowOf(activity).nextStartedActivity
            val dialog = ScreenDriver.shownDialog(activity)
            // Once a next activity exists, nothing more is pressed.
            if (next == null && dialog != null && shown.add(dialog)) {
                screen(dialog.javaClass.simpleName, ScreenDriver.texts(dialog.view!!))
                when (dialog) {
                    is TapAuthorizationDialog -> pressed(dialog, ComplianceR.id.tv_agree_use_button)
                    is HealthReminderDialog -> if (dialog.arguments.getInt("key_limit_type") == 1004) {
                        pressed(dialog, ComplianceR.id.tv_function_button)
                    } else {
                        println("  (this account may not play now: the button exits the game)")
                        // Because await is inline, this non-local return leaves run itself, ending
                        // the launch without the MainActivity check.
                        return
                    }
                }
            }
            // Done when an activity was started, or when StartActivity is finishing with no dialog
            // left, as after a 1000 exit. In the second case, the check below fails with its
            // message.
            next != null || activity.isFinishing && ScreenDriver.shownDialog(activity) == null
        }
        check(next?.component?.className == MainActivity::class.java.name) { "StartActivity closed without starting the game" }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        screen("MainActivity", listOf("started; StartActivity finished=${activity.isFinishing}; JSBridge.mMainActivity is it: ${JSBridge.mMainActivity === main}"))
    }

    private fun pressed(dialog: android.app.DialogFragment, id: Int) {
        val label = dialog.view!!.findViewById<android.widget.TextView>(id)!!.text
        println("  > pressed \"$label\"")
        ScreenDriver.press(dialog, id)
    }

    private fun screen(name: String, lines: List<String>) {
        println("[screen] $name")
        lines.forEach { println("  | $it") }
    }
}
