/*
 * Shows a non-cancelable rating confirmation popup with one rate button in a transparent, undimmed
 * dialog window. The caller's activity, review manager and rateHelper callback are kept in public
 * fields. onCreateView fills binding only when btn_rate, layout_bg and layout_popup all exist.
 * onViewCreated then animates the backdrop and the popup and gives the rate button a
 * ConfirmRateClickListener bound to this fragment.
 */
package com.caltabex.feedbackpopup

import android.app.Activity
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
import app.generate.ConfirmRateClickListener
import app.network.ThreeViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.play.core.review.ReviewManager
import com.caltabex.aiartgenerator.R

class ConfirmRatePopup(@JvmField val activity: Activity?, @JvmField val reviewManager: ReviewManager?, @JvmField val rateHelper: ((Any?) -> Unit)?) :
    BottomSheetDialogFragment() {
    lateinit var binding: ThreeViewBinding

    /**
     * The fragment framework calls this no-argument form when it recreates the fragment. All three
     * fields are then null, so any code that reads them must allow for null.
     */
    constructor() : this(null, null, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.SheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.window?.setDimAmount(0f)
        dialog?.setCancelable(false)
        val view = inflater.inflate(R.layout.popup_confirm_rate, container, false)
        // The checks run btn_rate, layout_bg, layout_popup in that order. If layout_bg is missing,
        // btn_rate passes, missingId becomes R.id.layout_bg, and the exception names it.
        var missingId = R.id.btn_rate
        val btnRate = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btn_rate)
        if (btnRate != null) {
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
                    // The binding receives btn_rate, layout_bg and layout_popup in that order.
                    // onViewCreated fades holder, slides delegate and sets the click listener on
                    // store.
                    binding = ThreeViewBinding(root, btnRate, layoutBg, layoutPopup, 2)
                    return root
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
        binding.holder.startAnimation(fadeInAnimation)
        val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_top)
        animation.interpolator =
            PathInterpolator(0.35f, 0.12f, 0.02f, 0.99f) // custom bezier
        binding.delegate.startAnimation(animation)
        // The listener gets this fragment and the value 2.
        binding.store.setOnClickListener(ConfirmRateClickListener(this, 2))
    }

}
