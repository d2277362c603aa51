/*
 * Shows a full-width error dialog with two buttons that back presses and outside touches cannot
 * close, built from dialog_generate_error. onCreateView checks that both buttons and the title
 * exist, keeps the buttons in the binding and styles the window. onViewCreated then attaches a
 * GenerateErrorDialogAction to each button, so it depends on onCreateView having returned first.
 */
package com.caltabex.aiartgenerator.ui.dialog

import app.binding.ItemResultEditorBinding
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings
import com.caltabex.aiartgenerator.R
import ui.dialog.listener.GenerateErrorDialogAction
import app.util2.AppUtils

class GenerateErrorDialog : DialogFragment() {
    /**
     * Assigned only on the success path of onCreateView, which always runs before onViewCreated
     * reads it.
     */
    private lateinit var binding: ItemResultEditorBinding
    /**
     * Public and null by default; a caller sets it after constructing the dialog.
     */
    var errorReporter: ((Any?) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_generate_error, container, false)
        // Holds the ID of the view about to be looked up, so a failed lookup names that view: if
        // btn_cancel is found but btn_try_again is not, the message names btn_try_again.
        var missingId = R.id.btn_cancel
        val btnCancel = ViewBindings.findChildViewById<TextView>(view, R.id.btn_cancel)
        if (btnCancel != null) {
            missingId = R.id.btn_try_again
            val btnTryAgain = ViewBindings.findChildViewById<TextView>(view, R.id.btn_try_again)
            if (btnTryAgain != null) {
                missingId = R.id.tv_title
                if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_title) != null) {
                    binding = ItemResultEditorBinding(view, 12, btnCancel, btnTryAgain)
                    // Fills the screen width, with the height following the content.
                    dialog?.window?.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                    dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
                    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // Back presses and touches outside the dialog do not close it.
                    isCancelable = false
                    return binding.root
                }
            }
        }
        // Report the first required view that is missing from the layout
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each button gets its own action object holding this dialog and a distinct code, 0 for
        // cancel and 1 for try again.
        AppUtils.bindClickAction(binding.btnCancel, GenerateErrorDialogAction(this,0))
        AppUtils.bindClickAction(binding.btnTryAgain, GenerateErrorDialogAction(this,1))
    }
}
