/*
 * Shows a full-screen, transparent, non-cancellable loading overlay with an animated image.
 * onCreateView inflates a fixed layout, so no arguments are needed. onViewCreated loads the
 * animation into mAnimation and starts it on the image, and onStart configures the window. Both
 * dismiss methods cancel and clear mAnimation after the base dismissal, so it holds an animation
 * only between view creation and dismissal.
 */
package com.taptap.sdk.compilance.widget.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.taptap.sdk.compilance.R
import com.taptap.sdk.compilance.extensions.fixHoloThemeIssue
import com.taptap.sdk.compilance.internal.logError
import com.taptap.sdk.kit.internal.extensions.visible

class ComplianceLoadingDialog : BaseDialogFragment() {

    /**
     * Kept so dismissal can cancel the running animation; null before onViewCreated and after
     * either dismiss method.
     */
    private var mAnimation: Animation? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe calls skip this block when no dialog or window exists yet at this point.
        dialog?.window?.let {
            it.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            it.decorView.setPadding(0, 0, 0, 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.compliance_loading_dialog, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (view == null) return
        // The non-null assertion throws if the layout has no view with this id.
        val imageView = view.findViewById<ImageView>(R.id.iv_toast_loading)!!
        val flLoading = view.findViewById<FrameLayout>(R.id.fl_toast_loading)
        flLoading.visible()

        mAnimation = AnimationUtils.loadAnimation(activity, R.anim.compliance_anim_loading)
        // A linear interpolator keeps the animation's rate constant throughout each cycle.
        mAnimation?.interpolator = LinearInterpolator()
        imageView.setImageResource(R.drawable.compliance_loading)
        imageView.startAnimation(mAnimation)

    }

    override fun onStart() {
        super.onStart()
        dialog?.fixHoloThemeIssue()
        // With no dimming and a transparent window background, only the layout's own content
        // covers the activity.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Neither the back key nor touches outside close the overlay; only the dismiss methods do.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // params is the window's attributes object; it is changed here and written back below so
        // the MATCH_PARENT size takes effect.
        val params = dialog.window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT;

        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

        val window: Window?
        var decorView: View? = null
        if (dialog != null && dialog.window != null) {
            window = dialog.window
            decorView = window?.decorView
            // From API 28 the overlay also extends into a display cutout; the attributes are
            // written here as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params?.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                window?.attributes = params
            }
            // Lets content lay out behind the status bar.
            decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        dialog.window?.attributes = params
        // Hides the status bar while the overlay is shown.
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    override fun dismiss() {
        try {
            // If the base dismiss throws, the animation is not cancelled here; the catch logs the
            // exception message, or an empty string when it has none.
            super.dismiss()
            mAnimation?.cancel()
            mAnimation = null
        } catch (e: Throwable) {
            logError(e.message ?: "", e)
        }
    }

    override fun dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss()
            mAnimation?.cancel()
            mAnimation = null
        } catch (e: Throwable) {
            logError(e.message ?: "", e)
        }
    }
}
