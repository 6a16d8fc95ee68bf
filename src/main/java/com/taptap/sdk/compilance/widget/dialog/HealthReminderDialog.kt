/*
 * Shows a health or limit reminder whose texts and button behaviour depend on a numeric limit
 * type. newInstance packs the type and texts into the arguments bundle and sets the callback
 * directly on the instance. AbsDialogFragment then calls handleArgumentsData to restore the
 * fields, followed by initView, which binds the views, wires the two buttons and fills in the
 * texts. Because the callback is not stored in the bundle, a fragment rebuilt from its arguments
 * has a null callback, and the callback calls then do nothing.
 */
package com.taptap.sdk.compilance.widget.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import com.taptap.sdk.compilance.HealthReminderCallback
import com.taptap.sdk.compilance.R
import com.taptap.sdk.compilance.bean.Prompt
import com.taptap.sdk.compilance.constants.BundleKey
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import kotlin.system.exitProcess

class HealthReminderDialog : AbsDialogFragment() {

    /**
     * The default 0 matches no branch of the click handler, so the function button then only
     * dismisses.
     */
    private var currentLimitType: Int = 0
    private var tvLimitTips: TextView? = null
    private var tvSwitchAccountButton: TextView? = null
    private var tvFunctionButton: TextView? = null
    private var tvTitle: TextView? = null
    private var title: String = ""
    private var description: String = ""
    private var negativeButtonStr: String = ""
    private var positiveButtonStr: String = ""

    private var reminderCallback: HealthReminderCallback? = null

    /**
     * getString with a default returns the empty string when a key is missing.
     */
    override fun handleArgumentsData(bundle: Bundle) {
        currentLimitType = bundle.getInt(BundleKey.KEY_LIMIT_TYPE)
        title = bundle.getString(BundleKey.KEY_TITLE, "")
        description = bundle.getString(BundleKey.KEY_DESCRIPTION, "")
        negativeButtonStr = bundle.getString(BundleKey.KEY_NEGATIVE_BUTTON, "")
        positiveButtonStr = bundle.getString(BundleKey.KEY_POSITIVE_BUTTON, "")
    }

    override fun getLayoutResId(): Int {
        return R.layout.compliance_dialog_health_reminder
    }

    override fun initView(view: View?) {
        if (view == null) return
        tvTitle = view.findViewById(R.id.tv_title)
        tvLimitTips = view.findViewById(R.id.tv_limit_tips)
        tvSwitchAccountButton = view.findViewById(R.id.tv_switch_account_button)
        tvFunctionButton = view.findViewById(R.id.tv_function_button)

        // Lets a long description scroll inside the text view.
        tvLimitTips?.movementMethod = ScrollingMovementMethod.getInstance()
        // 切换账号
        tvSwitchAccountButton?.setOnClickListener {
            TapComplianceInternal.switchAccount()
            dismissAllowingStateLoss()
        }
        tvFunctionButton?.setOnClickListener {
            // The dialog is dismissed first, then the action depends on the type: for 1001 or 1003
            // every activity in the task's affinity is finished and the process exits with status
            // 0.
            dismissAllowingStateLoss()
            when (currentLimitType) {
                // 用户无可用时长，直接下线游戏
               1001, 1003 -> {
                   activity.finishAffinity()
                   exitProcess(0)
                }
                // 提现中的实名认证，刷新提现状态
                1002 -> {
                    // The callback is nullable, so with no callback this click only dismisses.
                    reminderCallback?.checkPending()
                }
                // 未成年可进游戏的提示，统计选项
                1004  -> reminderCallback?.enterGame()
                // 未成年可进游戏的提示
                1005 -> dismissAllowingStateLoss()
            }
        }

        // updateButtonView sets visibility by type, then the global flag can hide the switch
        // button too, so it stays visible only when showSwitchAccount is true and the type is
        // neither 1004 nor 1005.
        updateButtonView()

        if (!TapComplianceInternal.showSwitchAccount) {
            tvSwitchAccountButton.gone()
        }
        // When the function button is the only action, it takes the positive background and white
        // text.
        if (tvSwitchAccountButton?.visibility != View.VISIBLE) {
            tvFunctionButton?.setBackgroundResource(R.drawable.compliance_alert_positive_bg)
            tvFunctionButton?.setTextColor(Color.WHITE)
        }

        // For 1002 the texts come from the real-name settings, and if that config is null the
        // layout's texts stay. Every other type uses the bundle values. Only the title,
        // description and positive text are displayed.
        val prompt = if (currentLimitType == 1002) {
            TapComplianceSettings.realNameConfig?.realNameText?.authWaiting
        } else {
            Prompt(title = title,
                description = description,
                negativeButtonText = negativeButtonStr,
                positiveButtonText = positiveButtonStr)
        }
        prompt?.let {
            tvTitle?.text = it.title
            // The description is treated as HTML, so markup in it is rendered rather than shown
            // literally.
            tvLimitTips?.text = Html.fromHtml(it.description)
            tvFunctionButton?.text = it.positiveButtonText
        }
    }

    private fun updateButtonView() {
        // The function button is visible for every type.
        tvFunctionButton.visible()

        if (currentLimitType == 1005
                || currentLimitType == 1004
        ) {
            tvSwitchAccountButton.gone()
        } else {
            tvSwitchAccountButton.visible()
        }
    }

    companion object {
        /**
         * With every default, the dialog has type 0, empty texts and no callback.
         */
        fun newInstance(
            limitType: Int = 0,
            title: String = "",
            description: String = "",
            positiveText: String = "",
            negativeText: String = "",
            reminderCallback: HealthReminderCallback? = null
        ): HealthReminderDialog {
            val fragment = HealthReminderDialog()

            val arguments = Bundle()
            arguments.putInt(BundleKey.KEY_LIMIT_TYPE, limitType)
            arguments.putString(BundleKey.KEY_TITLE, title)
            arguments.putString(BundleKey.KEY_DESCRIPTION, description)
            arguments.putString(BundleKey.KEY_NEGATIVE_BUTTON, negativeText)
            arguments.putString(BundleKey.KEY_POSITIVE_BUTTON, positiveText)
            fragment.arguments = arguments
            fragment.reminderCallback = reminderCallback
            return fragment
        }
    }
}
