/*
 * A non-cancelable bottom sheet with three buttons. Each button creates an UnlockEditorCallback
 * with its own code and this sheet, so the three lambda fields are available to that callback.
 */
package com.caltabex.aiartgenerator.ui.dialog.unlock_ai_editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.dialog.UnlockEditorCallback
import com.caltabex.aiartgenerator.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet shown when an unpaid user taps a locked AI editor tool: unlock (primary, opens the
 * subscription), later (secondary) and close. The buttons run UnlockEditorCallback 0/1/2, which
 * calls the matching action and dismisses the sheet for later/close.
 */
class UnlockAiEditorDialog(
    @JvmField var onPrimaryClick: (() -> Unit)?,
    @JvmField var onSecondaryClick: (() -> Unit)?,
    @JvmField var onCloseClick: (() -> Unit)?
) : BottomSheetDialogFragment() {

    /**
     * The fragment framework recreates fragments through the no-argument constructor. An instance
     * built that way has all three actions null.
     */
    constructor() : this(null, null, null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Back press and outside taps do not close the sheet. It leaves only through its buttons
        // or through code.
        isCancelable = false
        return inflater.inflate(R.layout.dialog_unlock_ai_editor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (dialog as? BottomSheetDialog)?.behavior?.apply {
            // Shows the whole sheet at once instead of a partial peek height.
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
        // Because of the safe calls, a layout without one of these buttons simply leaves that
        // button unwired.
        view.findViewById<View>(R.id.btn_unlock_editor)?.setOnClickListener { UnlockEditorCallback(this, 0).invoke() }
        view.findViewById<View>(R.id.btn_unlock_later)?.setOnClickListener { UnlockEditorCallback(this, 1).invoke() }
        view.findViewById<View>(R.id.btn_unlock_close)?.setOnClickListener { UnlockEditorCallback(this, 2).invoke() }
    }
}
