package com.taptap.sdk.compilance

import android.app.Activity
import android.app.DialogFragment
import com.taptap.sdk.compilance.internal.SERVER_SETTING
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import server.ComplianceServer
import start.ScreenDriver
import java.time.LocalDate

/**
 * A compliance server stand-in on a free port, an activity, the SDK started, and every message
 * the module raises.
 */
abstract class ServerFixture {
    /**
     * Reloaded before each test, so changes made by account() do not carry over.
     */
    lateinit var record: JSONObject
    lateinit var server: ComplianceServer
    lateinit var activity: Activity
    val messages = mutableListOf<Pair<Int, Map<String, Any>?>>()
    /**
     * Dialogs already returned, so a dialog still on screen is not returned twice.
     */
    private val seenDialogs = HashSet<DialogFragment>()

    @Before
    fun startServerAndSdk() {
        record = ComplianceServer.loadRecord()
        startServer()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        TapTapSdk.init(activity, TapTapSdkOptions("test-client", "test-token", 0))
        TapTapCompliance.registerComplianceCallback { code, extra -> messages.add(code to extra) }
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** A new server knows none of the tokens the last one issued. */
    fun startServer() {
        server = ComplianceServer(record)
        // The address start() returns becomes the module's server setting.
        System.setProperty(SERVER_SETTING, server.start())
    }

    fun startup() = TapTapCompliance.startup(activity, USER)

    fun awaitMessage(code: Int): Map<String, Any>? {
        ScreenDriver.await("message $code") { messages.any { it.first == code } }
        // All recorded messages are cleared, so waiting for the same code again needs a new
        // message.
        return messages.first { it.first == code }.second.also { messages.clear() }
    }

    /** Waits for a dialog of type T that was not on screen before. */
    inline fun <reified T : DialogFragment> awaitDialog(): T = awaitNewDialog { it is T } as T

    fun awaitNewDialog(match: (DialogFragment) -> Boolean): DialogFragment {
        var found: DialogFragment? = null
        ScreenDriver.await("a new dialog") {
            // add runs only after match passes, and it is false for a dialog already seen.
            found = ScreenDriver.shownDialog(activity)?.takeIf { match(it) && seenDialogs.add(it) }
            found != null
        }
        return found!!
    }

    fun texts(dialog: DialogFragment) = ScreenDriver.texts(dialog.view!!)

    /** The account on record: its age, whether today is a holiday, and the policy model. */
    fun account(age: Int, holidayToday: Boolean = false, policyModel: String = "local") {
        record.getJSONObject("account").put("status", "success").put("age", age)
        // The window 00:00–23:59 takes in nearly the whole day; holidays are either today's ISO
        // date or none.
        record.getJSONObject("time_range").put("time_start", "00:00").put("time_end", "23:59")
            .put("holidays", JSONArray(if (holidayToday) listOf(LocalDate.now().toString()) else emptyList()))
        record.getJSONObject("anti_addiction").put("policy_model", policyModel)
    }

    /** Starts up, agrees on the authorization dialog, and returns what follows. */
    fun authorize() {
        startup()
        ScreenDriver.press(awaitDialog<com.taptap.sdk.compilance.widget.dialog.TapAuthorizationDialog>(), R.id.tv_agree_use_button)
    }

    fun cachedToken() = TapComplianceSettings.getCachedAccessTokenV2()

    fun prompt(name: String): JSONObject = record.getJSONObject("real_name_text").getJSONObject(name)

    companion object {
        const val USER = "user-1"
    }
}
