/*
 * Presents a second unlock panel as a full-height bottom sheet. It cannot be dragged or cancelled,
 * and the screen behind it is not dimmed. Its flow matches UnlockDialog: theme in onCreate, then
 * window setup, inflation of dialog_unlock_2 and presence checks in onCreateView. onViewCreated
 * then sets up the sheet behavior, shows a stored price string, and attaches UnlockClickListener2
 * with indices 0 and 1. The price is read from the host activity's private preferences under
 * PRICE_UNLOCK, so whatever is shown depends on a value written there beforehand.
 */
package com.caltabex.aiartgenerator.ui.dialog.unlock

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.caltabex.aiartgenerator.R
import app.binding.ConstraintPanelBinding
import unlockclick.UnlockClickListener2
import app.util2.AppUtils.bindClickAction

class UnlockDialog2 : BottomSheetDialogFragment() {

    lateinit var binding: ConstraintPanelBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be set before the dialog is created, which happens after onCreate.
        setStyle(STYLE_NORMAL, R.style.SheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialog is already built by this point. Removing the title and setting a transparent
        // background leave only the inflated layout visible, and a dim of 0 keeps the content
        // behind undarkened.
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            window?.setDimAmount(0f)
            setCancelable(false)
        }
        val view = inflater.inflate(R.layout.dialog_unlock_2, container, false)

        // Every required child has to be present in the inflated layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val btnClose = ViewBindings.findChildViewById<FrameLayout>(view, R.id.btn_close)
            ?: missingView(R.id.btn_close)
        val btnUnlock = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.btn_unlock)
            ?: missingView(R.id.btn_unlock)
        // Many children of this layout, including the star icons and the four text lines, are
        // checked for presence only, and none of them are stored.
        ViewBindings.findChildViewById<LinearLayout>(view, R.id.frame_content) ?: missingView(R.id.frame_content)
        ViewBindings.findChildViewById<ImageView>(view, R.id.ic_star_1) ?: missingView(R.id.ic_star_1)
        ViewBindings.findChildViewById<ImageView>(view, R.id.ic_star_2) ?: missingView(R.id.ic_star_2)
        ViewBindings.findChildViewById<ImageView>(view, R.id.ic_star_3) ?: missingView(R.id.ic_star_3)
        ViewBindings.findChildViewById<ImageView>(view, R.id.ic_star_4) ?: missingView(R.id.ic_star_4)
        ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_popup) ?: missingView(R.id.layout_popup)
        // tv_price is the one text view kept, and it is passed to the binding below.
        val tvPrice = ViewBindings.findChildViewById<TextView>(view, R.id.tv_price)
            ?: missingView(R.id.tv_price)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_sub) ?: missingView(R.id.tv_sub)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_text_1) ?: missingView(R.id.tv_text_1)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_text_2) ?: missingView(R.id.tv_text_2)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_text_3) ?: missingView(R.id.tv_text_3)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_text_4) ?: missingView(R.id.tv_text_4)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_title) ?: missingView(R.id.tv_title)
        // The binding is built from the root, the close frame, the unlock button, the price view
        // and the constant 0.
        binding = ConstraintPanelBinding(view, btnClose, btnUnlock, tvPrice, 0)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bottomSheet = (dialog as? BottomSheetDialog)
        val behavior = bottomSheet?.behavior
        // The sheet height is capped at the full display height taken from system resources; for
        // example, a 2340 px tall display allows a sheet up to 2340 px.
        behavior?.maxHeight = Resources.getSystem().displayMetrics.heightPixels
        // Skipping the collapsed state, forcing expansion and turning off dragging make the sheet
        // open at full size and stay there.
        behavior?.skipCollapsed = true
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        behavior?.isDraggable = false
        // getPreferences opens a private preferences file tied to the host activity, so the price
        // is found only if that same activity stored it; a null activity also yields null here.
        val sharedPref = activity?.getPreferences(Context.MODE_PRIVATE)
        // A missing key, missing preferences or a stored null all fall back to the empty string,
        // so the text view is cleared rather than left with layout text.
        val txtPrice = sharedPref?.getString("PRICE_UNLOCK", "") ?: ""
        binding.titleText.text = txtPrice
        // Both bound views use UnlockClickListener2 and are distinguished by index 0 and 1.
        bindClickAction(binding.constraintRoot, UnlockClickListener2(this, 0))
        bindClickAction(
            binding.contentFrame, UnlockClickListener2(
                this, 1
            )
        )
    }
}
