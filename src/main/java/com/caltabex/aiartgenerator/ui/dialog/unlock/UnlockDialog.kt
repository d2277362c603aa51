/*
 * Presents an unlock panel as a bottom sheet that opens fully expanded, cannot be dragged, and
 * leaves the screen behind it undimmed. onCreate picks the sheet theme. onCreateView adjusts the
 * already-created dialog, inflates dialog_unlock, checks its children, and stores the binding.
 * onViewCreated then configures the sheet behavior, sets the text, and attaches
 * UnlockClickListener to two of the bound views. The binding is assigned in onCreateView and read
 * only in onViewCreated, which runs afterwards.
 */
package com.caltabex.aiartgenerator.ui.dialog.unlock

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.caltabex.aiartgenerator.R
import app.binding.ConstraintPanelBinding
import unlockclick.UnlockClickListener
import app.util2.AppUtils.bindClickAction

class UnlockDialog : BottomSheetDialogFragment() {


    lateinit var binding: ConstraintPanelBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to come before the dialog is created, and onCreate runs before that, so the
        // SheetDialog theme takes effect.
        setStyle(STYLE_NORMAL, R.style.SheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialog already exists when onCreateView runs, so the title is removed, the window
        // background is made transparent, the dim is set to 0 so nothing behind the sheet darkens,
        // and cancelling is turned off.
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            window?.setDimAmount(0f)
            setCancelable(false)
        }
        val view = inflater.inflate(R.layout.dialog_unlock, container, false)

        // Every required child has to be present in the inflated layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val btnClose = ViewBindings.findChildViewById<FrameLayout>(view, R.id.btn_close)
            ?: missingView(R.id.btn_close)
        val btnUnlock = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.btn_unlock)
            ?: missingView(R.id.btn_unlock)
        // The layout, content and title views are checked for presence but not kept.
        ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_popup) ?: missingView(R.id.layout_popup)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_content) ?: missingView(R.id.tv_content)
        val tvSub = ViewBindings.findChildViewById<TextView>(view, R.id.tv_sub)
            ?: missingView(R.id.tv_sub)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_title) ?: missingView(R.id.tv_title)
        // Four views and the constant are handed to the binding, which supplies the views used in
        // onViewCreated.
        binding = ConstraintPanelBinding(view, btnClose, btnUnlock, tvSub, 1)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bottomSheet = (dialog as? BottomSheetDialog)
        val behavior = bottomSheet?.behavior
        // The sheet may grow to the full physical display height, for example up to 2400 px on a
        // 2400 px tall screen.
        behavior?.maxHeight = Resources.getSystem().displayMetrics.heightPixels
        // Skipping the collapsed state and forcing STATE_EXPANDED opens the sheet at full height.
        // Disabling dragging stops the user from swiping it away.
        behavior?.skipCollapsed = true
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        behavior?.isDraggable = false

        // The string resource is used when a context is attached; otherwise the literal "Continue"
        // is shown.
        binding.titleText.text = context?.getString(R.string.txt_continue) ?: "Continue"
        // The two bound views share one listener class and are told apart by index 0 and 1.
        bindClickAction(binding.constraintRoot, UnlockClickListener(this, 0))
        bindClickAction(
            binding.contentFrame, UnlockClickListener(
                this, 1
            )
        )

    }

}
