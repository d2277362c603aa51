/*
 * Shows a bottom sheet holding a scrolling list of question-and-answer entries. A boolean argument
 * picks one of two fixed sets: the FAQs or the prompt guides. onCreate reads that argument first,
 * and onCreateView builds the binding by hand. onViewCreated relies on both of those having run.
 * It then sizes the sheet, makes its background transparent, wires the close image and fills the
 * list.
 */
package com.caltabex.aiartgenerator.ui.dialog.faqs

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.generate.ConfirmRateClickListener
import app.network.ThreeViewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.debugview.MinhRecyclerView
import faq.DividerDecoration
import faq.FaqAdapter
import faq.FaqData

class FAQsDialog : BottomSheetDialogFragment() {

    /**
     * Assigned only when onCreateView finds every required view. If it is read earlier, it throws.
     */
    private lateinit var binding: ThreeViewBinding
    /**
     * Stays false when no argument is given, so the prompt-guide set is the default.
     */
    private var isFaq: Boolean = false

    override fun getTheme(): Int = R.style.Theme_NoWiredStrapInNavigationBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "IS_FAQ" flag is read here, before any view exists.
        arguments?.let { args ->
            isFaq = args.getBoolean("IS_FAQ", false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_faqs, container, false)
        // Holds the id currently being looked up, so the exception names the first view that is
        // missing. For example, if btn_close is found but ryc_faq is not, the exception names
        // ryc_faq.
        var missingId = R.id.btn_close
        val btnClose = ViewBindings.findChildViewById<ImageView>(view, R.id.btn_close)
        if (btnClose != null) {
            // The root of dialog_faqs must be a ConstraintLayout, or this cast throws.
            val root = view as ConstraintLayout
            missingId = R.id.ryc_faq
            val rycFaq = ViewBindings.findChildViewById<MinhRecyclerView>(view, R.id.ryc_faq)
            if (rycFaq != null) {
                missingId = R.id.tv_title
                val tvTitle = ViewBindings.findChildViewById<TextView>(view, R.id.tv_title)
                if (tvTitle != null) {
                    binding = ThreeViewBinding(root, btnClose, rycFaq, tvTitle, 3)
                    return root
                }
            }
        }
        // The message carries the full resource name of the missing view, in package:type/entry
        // form.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the dialog is not a BottomSheetDialog, this is null, and the safe calls below skip
        // all the sheet sizing.
        val behavior: BottomSheetBehavior<FrameLayout>? =
            (dialog as? BottomSheetDialog)?.behavior
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        // The sheet is capped at four fifths of the physical screen height. For example, a
        // 2400-pixel screen gives a 1920-pixel cap; integer division drops any remainder.
        val maxHeight = (screenHeight * 4) / 5

        behavior?.maxHeight = maxHeight
        // The sheet opens fully expanded. Because collapsing is skipped, dragging it down hides it
        // instead of stopping at a collapsed height.
        behavior?.skipCollapsed = true
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED

        // The parent is the sheet container. Clearing its tint and background colour leaves only
        // the layout's own background visible.
        val bottomSheet = view.parent as View
        bottomSheet.backgroundTintMode = PorterDuff.Mode.CLEAR
        bottomSheet.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
        bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        isCancelable = true

        (binding.store as ImageView).setOnClickListener(ConfirmRateClickListener(this, 1))

        // The list is rebuilt each time the view is created. Its contents depend only on isFaq.
        val faqData: MutableList<FaqData> = mutableListOf()
        // The title text and the entries are chosen together, so the heading always matches the
        // set shown.
        if (isFaq) {
            (binding.delegate as TextView).text = getString(R.string.txt_faqs)
            faqData.add(
                FaqData(
                    "How to make a good prompt?",
                    "You can be as specific or as vague as you want, but anything you leave out will be randomized. Being vague is a great way to get variety, but you may not get what you’re looking for.\nTry to be clear about any context or details that are important to you.\n\nSpecify what you want clearly\nAvoid: “monkeys doing business”\nTry: “three monkeys in business suits”\n\nToo many small details may overwhelm the system:\nAvoid: “a monkey on roller skates juggling razor blades in a hurricane”\nTry: “a monkey that’s a hurricane of chaos”\n"
                )
            )
            faqData.add(
                FaqData(
                    "Formula to create nice arts?",
                    "Main subject + Artists & Styles + Finishing touches\nEx: a beautiful portrait of a cute cyberpunk dog by Sandra Chevrier and, purple blue color scheme, high key lighting, volumetric light, digital art, highly detailed, complex, octane render, unreal engine, photorealistic."
                )
            )
            faqData.add(
                FaqData(
                    "What is Fix Face?",
                    "Great for face and photo restoration, for old or damaged photos, this tool is perfect for fixing AI generated faces"
                )
            )
        } else {
            (binding.delegate as TextView).text = getString(R.string.txt_prompt_guides)
            faqData.add(
                FaqData(
                    "Seed",
                    "A random number used to generate an initial noise image. Different seeds will get you random new images every time, but with the exact same seed, you will get the exact same image every single time"
                )
            )
            faqData.add(
                FaqData(
                    "Step",
                    "Number of transformations that the AI needed to generate your image, higher step number take more time for processing."
                )
            )
            faqData.add(
                FaqData(
                    "Prompt Strength",
                    "The higher the prompt strength value, the closer your image is to your prompt"
                )
            )
            faqData.add(
                FaqData(
                    "Style",
                    "Style is a crucial part of the prompt. The AI, when missing a specified style, usually chooses the one it has seen the most in related images\nTo get oil painting style, you can just simply add “an oil painting of” to your prompt."
                )
            )
            faqData.add(
                FaqData(
                    "Artist",
                    "To make your style more specific, or the image more coherent, you can use artists’ names in your prompt.\nYou can add “made by Van Gogh” or just simply, “Van Gogh”."
                )
            )
            faqData.add(
                FaqData(
                    "Finishing touches",
                    "Finishing touches are the final things that you add to your prompt to make it look like you want\nExamples: Highly detailed, surrealism, trending on art station, triadic color scheme, smooth, sharp focus, matte, elegant,…"
                )
            )
            faqData.add(
                FaqData(
                    "How to create nice arts?",
                    "Main subject + Artists & Styles + Finishing touches\nEx: a beautiful portrait of a cute cyberpunk dog by Sandra Chevrier and, purple blue color scheme, high key lighting, volumetric light, digital art, highly detailed, complex, octane render, unreal engine, photorealistic."
                )
            )
        }
        // The adapter receives an ArrayList copy of the built list.
        val faqAdapter = FaqAdapter(ArrayList(faqData))
        // The list is laid out vertically and not reversed, so entries appear in the order they
        // were added.
        val layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL, false
        )
        // getDrawable can return null if the drawable is absent, and that value is passed on
        // unchanged.
        val dividerItemDecoration = DividerDecoration(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.divider
            )
        )
        // The binding's holder is the list found under ryc_faq. It is cast back to
        // MinhRecyclerView, which is then used as a RecyclerView.
        val rvFAQs: RecyclerView = binding.holder as MinhRecyclerView
        rvFAQs.adapter = faqAdapter
        rvFAQs.layoutManager = layoutManager
        // A new RecyclerView is inflated for each view, so adding the divider here does not stack
        // dividers when the view is recreated.
        rvFAQs.addItemDecoration(dividerItemDecoration)
    }

}
