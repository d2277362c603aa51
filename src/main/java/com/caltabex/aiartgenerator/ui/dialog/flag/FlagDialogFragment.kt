/*
 * Shows a dialog for flagging content: the user picks one of three reasons, after which the reason
 * panel is replaced by a thank-you panel, while the close and OK buttons dismiss the dialog.
 * onCreateView inflates the layout, looks up each required view by id, and builds the binding. It
 * throws with the missing view's resource name if any lookup fails, then sets up the dialog
 * window. onStart widens the window, and onViewCreated resets both panels and wires the buttons.
 * The binding is only assigned in onCreateView, so onViewCreated and showThankYou depend on it
 * having run first.
 */
package com.caltabex.aiartgenerator.ui.dialog.flag

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings
import com.caltabex.aiartgenerator.R
import app.util2.AppUtils.bindAction
import screens.FlagDialogBinding

class FlagDialogFragment : DialogFragment() {

    /**
     * Assigned only in onCreateView after every required view is found; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FlagDialogBinding

     /**
      * Swaps the panels so only the thank-you panel is visible; each of the three reason buttons
      * calls it.
      */
     fun showThankYou() {
        binding.layoutThankYou.visibility = View.VISIBLE
        binding.layoutFlagInappropriate.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false, because the fragment attaches the returned root
        // itself.
        val view = inflater.inflate(R.layout.fragment_dialog_flag, container, false)
        // Binds the views; a missing required one is reported by its id
        var missingId = R.id.btn_close
        // missingId is moved to the next id before each lookup, so when a lookup returns null and
        // leaves the block early, it still holds the id that failed and the throw below names it.
        run {
            val btnClose = ViewBindings.findChildViewById<FrameLayout>(view, R.id.btn_close) ?: return@run
            missingId = R.id.btn_ok
            val btnOk = ViewBindings.findChildViewById<TextView>(view, R.id.btn_ok) ?: return@run
            missingId = R.id.btn_sexual_content
            val btnSexualContent = ViewBindings.findChildViewById<TextView>(view, R.id.btn_sexual_content) ?: return@run
            missingId = R.id.btn_terrorist_content
            val btnTerroristContent = ViewBindings.findChildViewById<TextView>(view, R.id.btn_terrorist_content) ?: return@run
            missingId = R.id.btn_violence
            val btnViolence = ViewBindings.findChildViewById<TextView>(view, R.id.btn_violence) ?: return@run
            // The two guidelines are looked up, but their results are ignored and a missing one
            // does not stop the binding.
            ViewBindings.findChildViewById<Guideline>(view, R.id.guideline1)
            ViewBindings.findChildViewById<Guideline>(view, R.id.guideline2)
            missingId = R.id.layout_flag_inappropriate
            val layoutFlagInappropriate = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_flag_inappropriate) ?: return@run
            missingId = R.id.layout_thank_you
            val layoutThankYou = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_thank_you) ?: return@run
            // The root is cast to ConstraintLayout; a layout with any other root type makes this
            // throw ClassCastException.
            binding = FlagDialogBinding(
                view as ConstraintLayout,
                btnClose,
                btnOk,
                btnSexualContent,
                btnTerroristContent,
                btnViolence,
                layoutFlagInappropriate,
                layoutThankYou
            )
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
            // A transparent window background means only the layout's own drawing shows around the
            // content.
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // With this false, the back button and taps outside do not close the dialog; only the
            // close and OK buttons do.
            isCancelable = false
            return binding.root
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onStart() {
        super.onStart()
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width and content height. This is
        // applied in onStart, once the dialog is being shown.
        dialog?.window?.setLayout(-1, -2)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        // Every time the view is created the reason panel shows first and the thank-you panel is
        // hidden.
        binding.layoutThankYou.visibility = View.GONE
        binding.layoutFlagInappropriate.visibility = View.VISIBLE
        binding.btnClose.bindAction { dismiss() }
        binding.btnOk.bindAction { dismiss() }
        // The three reason buttons share one handler, showThankYou, so tapping any of them has the
        // same result.
        binding.btnSexualContent.bindAction {
            showThankYou()
        }

        binding.btnTerroristContent.bindAction {
            showThankYou()
        }

        binding.btnViolence.bindAction {
            showThankYou()
        }
    }
}
