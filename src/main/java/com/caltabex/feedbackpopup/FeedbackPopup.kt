/*
 * Shows a mood popup with happy, normal and sad image buttons in a non-cancelable, transparent,
 * undimmed dialog. onCreateView must fill binding before onViewCreated animates the backdrop and
 * popup over 500 ms. Each button gets a FeedbackOptionListener bound to this fragment with its own
 * action number. showConfirmFeedback replaces this popup with a ConfirmFeedbackPopup that carries
 * the same email. The constructor's activity, review manager and callback are kept in public
 * fields.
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
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBindings
import app.preview.PreviewDiscoverCallback
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.play.core.review.ReviewManager
import com.caltabex.aiartgenerator.R
import feedback.FeedbackOptionListener
import app.binding.ThemeItemBinding

/**
 * The activity is stored as Activity and the callback as a (Any?) -> Unit, so the declared parameter
 * types must stay assignable to them.
 */
class FeedbackPopup(activity: FragmentActivity?, @JvmField val email: String , @JvmField val reviewManager: ReviewManager?, feedbackCallback: PreviewDiscoverCallback?) : BottomSheetDialogFragment() {
    /**
     * The field is typed as plain Activity, so members that only FragmentActivity has need a cast
     * to be reached through it.
     */
    @JvmField
    val activity: Activity? = activity
    @JvmField
    val feedbackCallback: ((Any?) -> Unit)? = feedbackCallback
    lateinit var binding: ThemeItemBinding

    /**
     * Framework recreation uses this constructor, which leaves email empty and the other three
     * fields null.
     */
    constructor() : this(null, "", null, null)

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
        val view = inflater.inflate(R.layout.popup_feedback, container, false)
        // The required views are checked in the order btn_happy, btn_normal, btn_sad, layout_bg,
        // layout_popup. With btn_sad missing, the first two pass and the exception names btn_sad.
        var missingId = R.id.btn_happy
        val btnHappy = ViewBindings.findChildViewById<ImageView>(view, R.id.btn_happy)
        if (btnHappy != null) {
            missingId = R.id.btn_normal
            val btnNormal = ViewBindings.findChildViewById<ImageView>(view, R.id.btn_normal)
            if (btnNormal != null) {
                missingId = R.id.btn_sad
                val btnSad = ViewBindings.findChildViewById<ImageView>(view, R.id.btn_sad)
                if (btnSad != null) {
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
                            // The binding keeps the three buttons, the backdrop and the popup
                            // container; the guidelines are not part of it.
                            binding = ThemeItemBinding(root, btnHappy, btnNormal, btnSad, layoutBg, layoutPopup, 1)
                            return root
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * The next popup is shown through parentFragmentManager before this one is dismissed, because
     * that manager can be reached only while this fragment is still attached. The tag is the
     * class's simple name, "ConfirmFeedbackPopup".
     */
    fun showConfirmFeedback() {
        val confirmFeedbackPopup = ConfirmFeedbackPopup(email)
        confirmFeedbackPopup.show(
            parentFragmentManager,
            ConfirmFeedbackPopup::class.simpleName
        )
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Load the fade-in animation
        val fadeInAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in)
        // This replaces the resource's duration with 500 ms for this popup only; the two
        // confirmation popups keep the durations from the resources.
        fadeInAnimation.duration = 500
        binding.layoutBg.startAnimation(fadeInAnimation)
        val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_top)
        animation.interpolator =
            PathInterpolator(0.35f, 0.12f, 0.02f, 0.99f) // custom bezier
        // Giving the slide the same 500 ms as the fade makes the backdrop and popup animations run
        // for equal lengths.
        animation.duration = 500
        (binding.layoutPopup as LinearLayout).startAnimation(animation)
        // A happy user is asked for a store rating (action 2); normal and sad lead to the e-mail
        // feedback form (actions 1 and 0).
        binding.btnHappy.setOnClickListener(FeedbackOptionListener(this, 2))
        binding.btnNormal.setOnClickListener(FeedbackOptionListener(this, 1))
        binding.btnSad.setOnClickListener(FeedbackOptionListener(this, 0))
    }


}
