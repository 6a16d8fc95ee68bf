/*
 * Base for dialog fragments whose subclasses supply argument parsing, a layout id and view setup.
 * onCreateView first hands the arguments bundle to handleArgumentsData, then inflates
 * getLayoutResId() and passes the result to initView; without arguments the dialog dismisses
 * itself and creates no view. onStart makes the window draw edge to edge, caps its size to a fixed
 * box or the screen, whichever is smaller, and hides the navigation bar. show and
 * dismissAllowingStateLoss log any Throwable rather than letting it reach the caller.
 */
package com.taptap.sdk.compilance.widget.dialog

import android.app.Dialog
import android.app.FragmentManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.LayoutRes
import com.taptap.sdk.compilance.extensions.hideNavBar
import com.taptap.sdk.compilance.internal.logError
import com.taptap.sdk.compilance.widget.getScreenHeight
import com.taptap.sdk.compilance.widget.getScreenWidth
import com.taptap.sdk.kit.internal.extensions.toPx
import kotlin.math.min

abstract class AbsDialogFragment : BaseDialogFragment() {

    abstract fun handleArgumentsData(bundle: Bundle)

    @LayoutRes
    abstract fun getLayoutResId(): Int

    abstract fun initView(view: View?)


    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        val arguments = this.arguments

        // Arguments are parsed before inflation so initView can already read the fields that
        // handleArgumentsData filled in.
        if (arguments != null) {
            handleArgumentsData(arguments)
        } else {
            // With no arguments, initView never runs and the fragment shows no content view.
            dismissAllowingStateLoss()
            return null
        }
        val rootView = inflater?.inflate(getLayoutResId(), container, false)
        rootView?.let { initView(it) }
        return rootView
    }


    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            val params = it.attributes
            // Cutout mode exists only from API 28; short-edges lets the window extend into a
            // display cutout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                it.attributes = params
            }
            it.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // Each dimension takes the smaller value: if 335f.toPx() gave 1005 on a 900-px-wide
            // screen, the width would be 900.
            params.width = min(335f.toPx(), getScreenWidth(activity))
            params.height = min(320f.toPx(), getScreenHeight(activity))
            // Writing the attributes back applies the new size; on API 28+ this is the second
            // write.
            it.attributes = params
            it.hideNavBar()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // A window feature must be requested before content is added, which is why this
            // happens while the dialog is created.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            logError("dismissAllowingStateLoss with error", e)
        }
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        // A failing show, such as a commit after the state was saved, is logged with an empty
        // message instead of thrown.
        try {
            super.show(manager, tag)
        } catch (e: Throwable) {
            logError("", e)
        }
    }
}
