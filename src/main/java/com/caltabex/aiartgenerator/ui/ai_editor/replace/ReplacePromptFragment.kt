/*
 * Shows an editable prompt card that the user can confirm, cancel or close. The card's layout is
 * inflated into a CardHostBinding. onCreate reads the starting prompt from the fragment arguments,
 * and setupViews then writes it into the text field, so onCreate must run first. setupViews also
 * opens the keyboard and wires the click handlers. Keyboard visibility controls how long the card
 * stays open.
 */
package com.caltabex.aiartgenerator.ui.ai_editor.replace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.TransitionInflater
import androidx.viewbinding.ViewBindings

import app.binding.CardHostBinding

import app.advanced.PopupClickListener

import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.ui.ai_editor.PromptChangedListener

import app.util.observeKeyboard

import app.binding.ThemeItemBinding

import app.listeners.KeyboardLayoutHelper

import app.ui.replaceprompt.ReplacePromptCallback

import app.util2.AppUtils.bindClickAction
import app.util2.AppUtils.showKeyboard

class ReplacePromptFragment : BaseFragment<CardHostBinding>() {
    var aiEditor: PromptChangedListener? = null
    val autoFocus: Boolean
        get() = true

    /**
     * Two child views are checked in order, and the exception names the first one missing. For
     * example, if layout_keyboard exists but layout_replace_prompt does not, missingId is changed
     * to layout_replace_prompt and that resource name is reported.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): CardHostBinding {
        val view = inflater.inflate(R.layout.fragment_replace_prompt, container, false)
        // id of the first required view missing from the layout
        var missingId = R.id.layout_keyboard
        if (ViewBindings.findChildViewById<FrameLayout>(view, R.id.layout_keyboard) != null) {
            missingId = R.id.layout_replace_prompt
            val promptLayout = ViewBindings.findChildViewById<View>(view, R.id.layout_replace_prompt)
            if (promptLayout != null) {
                // The root of fragment_replace_prompt must be a ConstraintLayout, or this cast
                // throws.
                return CardHostBinding(view as ConstraintLayout, ThemeItemBinding.bind(promptLayout))
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sharedElementEnterTransition = TransitionInflater.from(requireContext())
            .inflateTransition(R.transition.change_image_transform)

        sharedElementReturnTransition = TransitionInflater.from(requireContext())
            .inflateTransition(R.transition.change_image_transform)

        // If the arguments lack the key, prompt becomes empty. With no arguments at all, prompt
        // keeps its initial empty value.
        arguments?.let {
            prompt = it.getString("PROMPT_VALUE") ?: ""
        }
    }

    override fun setupViews() {
        KeyboardLayoutHelper.applyAdjustment(activity, 350L)
        binding.cardHolder.promptEditText.showKeyboard()
        // Closing the keyboard (after it was shown) closes the prompt card.
        var keyboardShown = false
        observeKeyboard(requireActivity(), viewLifecycleOwner) { visible ->
            if (visible) keyboardShown = true
            else if (keyboardShown && isAdded && !isStateSaved) parentFragmentManager.popBackStack()
        }
        // The local binding shadows the property, which is why the root layout is reached through
        // this.binding.
        val binding = binding.cardHolder
        binding.promptEditText.setText(prompt)
        this.binding.rootLayout.bindClickAction(ReplacePromptCallback(this, 0))
        // The backdrop is optional in the layout, so its listener is set only when it exists.
        binding.backdrop?.setOnClickListener(PopupClickListener(0))
        binding.confirmButton.bindClickAction(ReplacePromptCallback(this, 1))
        binding.cancelButton.bindClickAction(ReplacePromptCallback(this, 2))
        binding.closeButton.bindClickAction(ReplacePromptCallback(this, 3))
    }

    var prompt = ""
}
