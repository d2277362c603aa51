/*
 * Builds a two-button alert whose buttons call the caller's lambdas with null. The standard
 * AlertDialog buttons close the dialog after their click handler runs.
 */
package com.caltabex.aiartgenerator.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.caltabex.aiartgenerator.R

/**
 * Asked by the preview's Done when the result was changed or already kept: keep it (primary) or
 * discard the whole strip (secondary). Each button runs its action once and closes the dialog.
 */
class ConfirmSaveDialog : DialogFragment() {
    /**
     * Set by the caller before showing. When either lambda is null, its button only closes the
     * dialog. Both live only on this instance.
     */
    var primaryAction: ((Any?) -> Unit)? = null
    var secondaryAction: ((Any?) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.preview_confirm_save_message)
            .setPositiveButton(R.string.preview_confirm_keep) { _, _ -> primaryAction?.invoke(null) }
            .setNegativeButton(R.string.preview_confirm_discard) { _, _ -> secondaryAction?.invoke(null) }
            .create()
}
