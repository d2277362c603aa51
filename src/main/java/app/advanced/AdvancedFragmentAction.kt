/*
 * One no-argument action type covering the controls of AdvancedFragment, chosen by kind. Kinds 0,
 * 10 and 11 close or open the negative-prompt and seed editors that share frameContainer, and
 * kinds 1, 2 and 8 edit the negative prompt or the main prompt text. Kind 3 opens the typing
 * screen with a shared-element transition. Kinds 4 to 7 and 9 continue generation, open the
 * subscribe sheet, go back, pick an image or show the FAQs dialog. Any other kind validates the
 * input and decides whether generation may proceed; AdvancedCallback builds kinds 4 and 5 for the
 * credits popup.
 */
package app.advanced

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import androidx.transition.TransitionInflater
import app.ext.moveCursorToEnd
import app.subscription.ActivityHelper
import app.util2.AppUtils
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.advanced.AdvanceMainFragment
import com.caltabex.aiartgenerator.ui.advanced.AdvancedFragment
import com.caltabex.aiartgenerator.ui.advanced.advance_typing.AdvanceTypingFragment
import com.caltabex.aiartgenerator.ui.custom.CustomEditText
import com.caltabex.aiartgenerator.ui.dialog.faqs.FAQsDialog
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment
import com.caltabex.aiartgenerator.utils.StatusAndroidId

class AdvancedFragmentAction(
    private val fragment: AdvancedFragment,
    private val kind: Int
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> fragment.binding.run {
                frameContainer.visibility = View.GONE
                (layoutNegative.container as ConstraintLayout).visibility = View.GONE
                (layoutSeed.container as ConstraintLayout).visibility = View.GONE
                val value = (layoutNegative.editText as CustomEditText).text.toString()
                // The raw text is stored even when empty. Only the label falls back to the
                // tap-to-edit string, and it uses the literal text when the fragment has no
                // context.
                fragment.generateData.negativePrompt = value
                negativePromptText.text = value.ifEmpty {
                    fragment.context?.getString(R.string.txt_tap_to_edit) ?: "Tap to Edit"
                }
                AppUtils.hideKeyboard(fragment)
            }

            1 -> fragment.binding.run {
                val manager = fragment.requireContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // An empty clipboard, or a first item without text, appends nothing. Pasting adds
                // no separator, so existing "blur" plus clipboard "noise" gives "blurnoise".
                val paste = manager.primaryClip?.getItemAt(0)?.text ?: ""
                val edit = layoutNegative.editText as CustomEditText
                edit.setText("${edit.text}$paste")
                // setText leaves the cursor at the start, so it is moved after the pasted text.
                moveCursorToEnd(layoutNegative.editText as CustomEditText)
            }

            2 -> fragment.binding.run {
                (layoutNegative.editText as CustomEditText).setText("")
            }

            3 -> fragment.binding.run {
                // The action button is hidden even when the parent is not an AdvanceMainFragment,
                // in which case nothing else happens.
                actionButton.visibility = View.GONE
                val advanceMainFragment = fragment.parentFragment as? AdvanceMainFragment
                if (advanceMainFragment != null) {
                    val prompt = primaryLabel.text.toString()
                    val view = primaryLabel
                    // IS_THEME is true whenever a theme id has been chosen.
                    val theme = fragment.generateData.themeId.isNotEmpty()
                    val advanceTypingFragment = AdvanceTypingFragment().apply {
                        arguments = Bundle().apply {
                            putBoolean("IS_SHOW_BUTTON_GENERATE", false)
                            putBoolean("IS_THEME", theme)
                            putString("PROMPT_VALUE", prompt)
                        }
                        // This fragment receives the typing screen's results both as listener and
                        // as parent.
                        typingListener = fragment
                        advancedParent = fragment
                    }
                    // The transitions are set on both fragments before the commit, so the prompt
                    // label morphs into the typing screen under the EDT_GENERATE name.
                    fragment.sharedElementReturnTransition = TransitionInflater.from(advanceMainFragment.requireContext())
                        .inflateTransition(R.transition.change_image_transform)
                    fragment.exitTransition = TransitionInflater.from(advanceMainFragment.requireContext())
                        .inflateTransition(R.transition.fade)
                    advanceTypingFragment.sharedElementEnterTransition = TransitionInflater.from(advanceMainFragment.requireContext())
                        .inflateTransition(R.transition.change_image_transform)
                    advanceTypingFragment.enterTransition = TransitionInflater.from(advanceMainFragment.requireContext())
                        .inflateTransition(android.R.transition.fade)

                    advanceMainFragment.childFragmentManager.beginTransaction()
                        .apply {
                            // Reordering must be allowed for shared-element transitions between
                            // fragments to run.
                            setReorderingAllowed(true)
                            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            addSharedElement(view, "EDT_GENERATE")
                            // add, rather than replace, keeps AdvancedFragment in root_layout
                            // under the typing screen. The back-stack entry lets Back pop the
                            // typing screen.
                            add(R.id.root_layout, advanceTypingFragment)
                            addToBackStack(null)
                            commit()
                        }
                }
            }

            4 -> with(AdvancedFragment) { fragment.continueGeneration() }
            5 -> {
                val parentFragmentManager = fragment.parentFragmentManager
                // AdvancedCallback kind 3 continues generation only when the purchase result is
                // true.
                val onPurchased = AdvancedCallback(fragment, 3)
                SubscribeFragment().apply {
                    purchaseHelper = onPurchased
                    // Only one subscribe screen may be shown at a time
                    if (com.bumptech.glide.SubscribeSheetFlag.canOpen) {
                        // The flag is cleared before show, so a second tap does nothing until
                        // canOpen is set back to true.
                        com.bumptech.glide.SubscribeSheetFlag.canOpen = false
                        show(parentFragmentManager, SubscribeFragment::class.simpleName)
                    }
                }
            }

            6 -> fragment.activity?.onBackPressed()
            7 -> fragment.openImagePicker()

            8 -> fragment.binding.run {
                // Clearing the prompt and then refreshing the count keeps the counter in step, as
                // AdvancedDeferredTask kind 2 does after filling a prompt.
                primaryLabel.text = ""
                fragment.updatePromptCount()
            }

            9 -> {
                val dialog = FAQsDialog().apply {
                    arguments = Bundle().apply {
                        putBoolean("IS_FAQ", false)
                    }
                }
                dialog.show(fragment.parentFragmentManager, FAQsDialog::class.simpleName)
            }

            10 -> fragment.binding.run {
                // Kinds 10 and 11 both open frameContainer but show only one of the negative and
                // seed panels; kind 0 hides all three.
                frameContainer.visibility = View.VISIBLE
                (layoutNegative.container as ConstraintLayout).visibility = View.VISIBLE
                (layoutSeed.container as ConstraintLayout).visibility = View.GONE

                AppUtils.showKeyboard(layoutNegative.editText as CustomEditText)
            }

            11 -> fragment.binding.run {
                frameContainer.visibility = View.VISIBLE
                (layoutNegative.container as ConstraintLayout).visibility = View.GONE
                (layoutSeed.container as ConstraintLayout).visibility = View.VISIBLE

                (layoutSeed.delegate as CustomEditText).setText("${fragment.generateData.seed}")
                // The current seed is written into the field first, then the cursor moves to its
                // end and the keyboard opens on it.
                moveCursorToEnd(layoutSeed.delegate as CustomEditText)
                AppUtils.showKeyboard(layoutSeed.delegate as CustomEditText)
            }

            else -> fragment.binding.run {
                // Generation needs either prompt text or an imported image. With both empty only a
                // toast is shown, and nothing at all when the fragment has no context.
                if (primaryLabel.text.toString().isEmpty() && fragment.generateData.inputImage.isEmpty()) {
                    fragment.context?.let {
                        AppUtils.showMessageToast(it)
                    }
                } else {
                    // During onboarding generation continues without any sign-in or subscription
                    // check.
                    if (fragment.isOnboarding) {
                        with(AdvancedFragment) { fragment.continueGeneration() }
                    } else {
                        val subscriptionStatus = fragment.activity as? MainActivity
                        // A null activity, or one that is not a MainActivity, counts as not signed
                        // in.
                        if (subscriptionStatus?.isSignedIn == true) {
                            with(AdvancedFragment) { fragment.continueGeneration() }
                        } else {
                            val status = fragment.activity?.let { appContext ->
                                ActivityHelper.getStatusAndroidId(appContext)
                            }
                            // Only HAVE_RETRY holds generation back: it sets isReady, which
                            // AdvancedCallback kind 0 consumes, and ends the billing connection. A
                            // purchased status, any other status, or a null status from a missing
                            // activity all continue.
                            when (status) {
                                StatusAndroidId.SUBSCRIPTION_PURCHASED -> with(AdvancedFragment) { fragment.continueGeneration() }

                                StatusAndroidId.HAVE_RETRY -> {
                                    fragment.isReady = true
                                    fragment.settingsViewModel.endBillingConnection()
                                }

                                else -> with(AdvancedFragment) { fragment.continueGeneration() }
                            }
                        }
                    }
                }
            }
        }
        return Unit
    }
}
