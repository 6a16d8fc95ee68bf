/*
 * Shows a dialog asking the user to authorize real-name verification through TapTap, filling its
 * title, HTML body and button labels from the tapAuth text in the compliance settings. newInstance
 * puts the two flags into the arguments bundle and sets the callback field directly;
 * handleArgumentsData reads the flags back, and initView wires the views and clicks. The agree
 * button disables itself and calls TapAuthorizationApi. The result then goes to the outer
 * callback, or the button is re-enabled on cancel or failure. A touch listener decides whether the
 * WebView or the outer ScrollView takes vertical drags.
 */
package com.taptap.sdk.compilance.widget.dialog

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.taptap.sdk.compilance.ComplianceAuthorizationCallback
import com.taptap.sdk.compilance.R
import com.taptap.sdk.compilance.TapAuthorizationCallback
import com.taptap.sdk.compilance.api.TapAuthorizationApi
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.compilance.internal.logInfo
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible

class TapAuthorizationDialog() : AbsDialogFragment() {

    /**
     * Held only in this field and not in the arguments bundle, so a fragment recreated by the
     * system from its arguments gets null here and its clicks notify no one.
     */
    private var authorizationCallback: ComplianceAuthorizationCallback? = null

    private var rootContainer: ScrollView? = null

    private var tvTitle: TextView? = null
    private var ivClose: ImageView? = null
    private var webContent: WebView? = null
    private var tvAgreeUseButton: TextView? = null
    private var tvDisagreeUseButton: TextView? = null

    private var isTapUser = false

    private var useManual = false

    companion object {

        private const val KEY_IS_TAP_USER = "key_is_tap_user"
        private const val KEY_USE_MANUAL = "key_use_manual"

        fun newInstance(
            isTapUser: Boolean,
            useManual: Boolean,
            callback: ComplianceAuthorizationCallback? = null
        ): TapAuthorizationDialog {
            val dialog = TapAuthorizationDialog()
            val args = Bundle().apply {
                putBoolean(KEY_IS_TAP_USER, isTapUser)
                putBoolean(KEY_USE_MANUAL, useManual)
            }
            dialog.arguments = args
            dialog.authorizationCallback = callback
            return dialog
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.compliance_dialog_tap_authorization
    }

    override fun initView(root: View?) {
        if (root == null) return
        rootContainer = root as? ScrollView

        tvTitle = root.findViewById(R.id.tv_title)
        ivClose = root.findViewById(R.id.iv_close)
        webContent = root.findViewById(R.id.web_content)
        tvAgreeUseButton = root.findViewById(R.id.tv_agree_use_button)
        tvDisagreeUseButton = root.findViewById(R.id.tv_disagree_use_button)
        ivClose.visible()

        ivClose?.setOnClickListener {
            authorizationCallback?.onCloseRealName()
            dismissAllowingStateLoss()
        }

        // The button stays unclickable until the authorization call reports cancel or failure, so
        // repeated taps cannot start parallel checks.
        tvAgreeUseButton?.setOnClickListener {
            setAgreeClickable(false)
            authorizeFromTapTap()
        }
        // Declining routes to manual verification with false, while the TapTap flow's own manual
        // route below passes true.
        tvDisagreeUseButton?.setOnClickListener {
            authorizationCallback?.goToRealNameManual(false)
            dismissAllowingStateLoss()
        }

        // Decide whether the web content or the outer scroll container should handle the drag
        webContent?.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    if (event.historySize > 0) {
                        // Direction compares the newest historical Y with the oldest in this
                        // batch: 1 when the finger moved down, 0 otherwise. canScrollVertically
                        // takes its negation: -1 asks about scrolling back up, 0 about scrolling
                        // down.
                        val direction = if (event.getHistoricalY(event.historySize - 1) > event.getHistoricalY(0)) {
                            1
                        } else {
                            0
                        }
                        val webCanScroll = webContent?.canScrollVertically(-direction)
                        val rootCanScroll = rootContainer?.canScrollVertically(-direction)
                        // Example: on a downward drag (direction 1) with either view at its top,
                        // the WebView blocks parent interception only if it is itself scrolled
                        // away from its top. A WebView at scrollY 0 therefore lets the ScrollView
                        // take the drag.
                        if (direction > 0 && (webContent?.scrollY == 0 || rootContainer!!.scrollY == 0)) {
                            webContent?.requestDisallowInterceptTouchEvent(webContent?.scrollY != 0)
                            return@setOnTouchListener false
                        }
                        // Otherwise the parent may intercept only when the WebView cannot scroll
                        // that way and the container can. For example, a WebView at its end inside
                        // a ScrollView that can still move hands the drag to the ScrollView.
                        webContent?.requestDisallowInterceptTouchEvent(
                            !(webCanScroll != true && rootCanScroll == true)
                        )
                    }
                }
            }
            // Every path returns false, so the WebView still processes each event itself.
            return@setOnTouchListener false
        }

        // The content is applied only when tapAuth text is configured. With none, the layout's
        // defaults stay and the decline button stays visible.
        val prompt = TapComplianceSettings.realNameConfig?.realNameText?.tapAuth
        logInfo("authorization web content: prompt=$prompt")
        if (prompt != null) {
            tvTitle?.text = prompt.title

            // A null description loads an empty page rather than skipping the load.
            val content = prompt.description ?: ""
            logInfo("authorization web content: $content")
            webContent?.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)

            tvAgreeUseButton?.text = prompt.positiveButtonText
            tvDisagreeUseButton?.text = prompt.negativeButtonText

            // The decline button is kept only when isTapUser is false and useManual is true. Any
            // other combination hides it.
            if (!isManualIdentify()) {
                tvDisagreeUseButton.gone()
            }
        }
    }

    private fun authorizeFromTapTap() {
        TapAuthorizationApi.checkAuthorizationFromTapTap(activity!!, object : TapAuthorizationCallback {
            override fun onSuccess(identifyState: IdentityVerifyState) {
                authorizationCallback?.onRealNameSuccess(identifyState)
                dismissAllowingStateLoss()
            }

            override fun onCancel() {
                setAgreeClickable(true)
            }

            override fun onFail(e: Throwable) {
                setAgreeClickable(true)
            }

            // This path forwards without dismissing and without re-enabling the agree button, so
            // the dialog stays open with that button unclickable.
            override fun goToUnderReview() {
                authorizationCallback?.goToUnderReview()
            }

            override fun goToRealNameManual() {
                authorizationCallback?.goToRealNameManual(true)
                dismissAllowingStateLoss()
            }
        })
    }

    /**
     * Missing keys read as false, so a dialog built without newInstance counts as neither a Tap
     * user nor manual.
     */
    override fun handleArgumentsData(bundle: Bundle) {
        isTapUser = bundle.getBoolean(KEY_IS_TAP_USER)
        useManual = bundle.getBoolean(KEY_USE_MANUAL)
    }

    private fun isManualIdentify(): Boolean {
        return !isTapUser && useManual
    }

    private fun setAgreeClickable(clickable: Boolean) {
        tvAgreeUseButton?.isClickable = clickable
    }

    /**
     * runCatching keeps a failure while destroying the WebView from escaping teardown; it is only
     * printed.
     */
    override fun onDestroy() {
        super.onDestroy()
        runCatching {
            webContent?.destroy()
            webContent = null
        }.onFailure {
            it.printStackTrace()
        }
    }

}
