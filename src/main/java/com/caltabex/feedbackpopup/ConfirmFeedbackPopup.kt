/*
 * Shows a non-cancelable feedback confirmation popup with two buttons in a transparent, undimmed
 * dialog window. onCreate applies the SheetDialog style, and onCreateView sets up the window and
 * fills binding only if all four required views are found. onViewCreated fades in layout_bg and
 * slides in layout_popup. It then gives each button an EmailFeedbackListener bound to this
 * fragment: 0 for dismiss and 1 for write feedback.
 */
package com.caltabex.feedbackpopup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.PathInterpolator
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBindings
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.caltabex.aiartgenerator.R
import feedback.EmailFeedbackListener
import app.binding.PopupNegativeBinding

/**
 * The default allows construction with no argument, as the fragment framework does on recreation.
 * email is then empty.
 */
class ConfirmFeedbackPopup(@JvmField val email: String = ""): BottomSheetDialogFragment() {
    lateinit var binding: PopupNegativeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only when called before the dialog is created, which is why it
        // sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.SheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialog already exists at this point, so its window is adjusted before the layout is
        // attached. With a transparent background and zero dim, everything seen around the popup
        // comes from the layout's own views.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.window?.setDimAmount(0f)
        dialog?.setCancelable(false)
        val view = inflater.inflate(R.layout.popup_confirm_feedback, container, false)
        // Each step sets missingId before its lookup, so a failure reports the first required view
        // that is absent.
        var missingId = R.id.btn_dismiss
        val btnDismiss = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btn_dismiss)
        if (btnDismiss != null) {
            missingId = R.id.btn_write_feedback
            val btnWriteFeedback = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btn_write_feedback)
            if (btnWriteFeedback != null) {
                // Optional views, not required by the binding
                ViewBindings.findChildViewById<Guideline>(view, R.id.guideline2)
                ViewBindings.findChildViewById<Guideline>(view, R.id.guideline3)
                missingId = R.id.layout_bg
                val layoutBg = ViewBindings.findChildViewById<View>(view, R.id.layout_bg)
                if (layoutBg != null) {
                    missingId = R.id.layout_popup
                    val layoutPopup = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_popup)
                    if (layoutPopup != null) {
                        val root = view as ConstraintLayout
                        binding = PopupNegativeBinding(root, btnDismiss, btnWriteFeedback, layoutBg, layoutPopup, 1)
                        return root
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startPostponedEnterTransition()
        // Load the fade-in animation
        val fadeInAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in)
        binding.layoutBg.startAnimation(fadeInAnimation)
        val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_top)
        // Control points (0.35, 0.12) and (0.02, 0.99) front-load the motion. Halfway along the
        // curve, about 26% of the time has passed and the popup has covered about 54% of its
        // distance, then it settles slowly.
        animation.interpolator =
            PathInterpolator(0.35f, 0.12f, 0.02f, 0.99f) // custom bezier
        binding.layoutPopup.startAnimation(animation)
        // Both buttons share one listener class; the second argument is what tells them apart.
        binding.btnDismiss.setOnClickListener(EmailFeedbackListener(this, 0))
        binding.btnWriteFeedback.setOnClickListener(EmailFeedbackListener(this, 1))

    }
}
