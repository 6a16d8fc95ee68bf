package start

import android.app.Activity
import android.app.DialogFragment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.taptap.sdk.compilance.widget.dialog.ComplianceLoadingDialog
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Drives the app under Robolectric as a user would: lets the main looper and the network threads
 * run, finds the dialog on screen, reads its texts and presses its buttons.
 */
object ScreenDriver {
    /**
     * Inline, so the condition may capture and change locals. Each round advances the main looper
     * by 100 ms of clock, then sleeps 10 ms for background threads. By default it gives up after
     * 20 s.
     */
    inline fun await(what: String, timeoutMillis: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** The dialog on screen, the loading overlay aside. */
    fun shownDialog(activity: Activity): DialogFragment? = activity.fragmentManager.fragments
        .filterIsInstance<DialogFragment>()
        .lastOrNull { it !is ComplianceLoadingDialog && it.dialog?.isShowing == true && it.view != null }

    fun loadingShown(activity: Activity) = activity.fragmentManager.fragments
        .any { it is ComplianceLoadingDialog && (it as DialogFragment).dialog?.isShowing == true }

    /** The visible texts of a screen, in layout order; a WebView gives the page it loaded. */
    fun texts(view: View): List<String> = when {
        // An invisible or gone view hides its whole subtree.
        view.visibility != View.VISIBLE -> emptyList()
        view is WebView -> listOfNotNull(shadowOf(view).lastLoadDataWithBaseURL?.data)
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun press(fragment: DialogFragment, id: Int) {
        val button = fragment.view!!.findViewById<View>(id)!!
        // A hidden or unclickable button fails the run instead of being clicked silently.
        check(button.visibility == View.VISIBLE && button.isClickable) { "button $id is not there to press" }
        button.performClick()
    }
}
