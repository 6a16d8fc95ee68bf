package com.taptap.sdk.compilance.widget.dialog

import android.app.DialogFragment

/**
 * Common base of the module's dialogs.
 */
open class BaseDialogFragment : DialogFragment()
