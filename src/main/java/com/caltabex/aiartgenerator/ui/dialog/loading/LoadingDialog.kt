/*
 * A modal spinner fragment with a transparent, title-less window. Both show and dismiss are
 * guarded by isAdded, so repeated calls on one instance do nothing harmful.
 */
package com.caltabex.aiartgenerator.ui.dialog.loading

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.caltabex.aiartgenerator.R

/**
 * A spinner shown while a request runs (invite code check, upscale, refine). It cannot be
 * cancelled by the user; the caller dismisses it when the answer arrives.
 */
class LoadingDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The title is removed and the background made transparent, so only the inflated spinner
        // layout is visible.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Blocks the back press and outside touches, so only dismiss closes it.
        isCancelable = false
        return inflater.inflate(R.layout.dialog_loading, container, false)
    }

    /** The same instance is reused by its callers: showing it while it is up does nothing. */
    override fun show(manager: androidx.fragment.app.FragmentManager, tag: String?) {
        if (isAdded) return
        super.show(manager, tag)
    }

    /** Closes the spinner if it is showing; safe to call when it never was shown. */
    override fun dismiss() {
        if (isAdded) {
            // The state-loss variant lets the spinner close even after the host has saved its
            // state, when a plain dismiss would throw.
            dismissAllowingStateLoss()
        }
    }
}
