/*
 * Runs the click actions of AdvanceTypingFragment, selected by kind: pasting the clipboard,
 * clearing, opening AdvanceMainFragment with the prompt, generating, leaving the screen, or
 * inserting a random prompt. Generation can be deferred: on an UNVERIFIED status it sets
 * pendingLayoutUpdate and TypingCallback finishes the request.
 */
package advance.typing.listeners

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import app.subscription.ActivityHelper
import app.listeners.KeyboardLayoutHelper
import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.advanced.AdvanceMainFragment
import com.caltabex.aiartgenerator.ui.advanced.advance_typing.AdvanceTypingFragment
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.utils.StatusAndroidId

class TypingClickAction(
    val fragment: AdvanceTypingFragment,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
    0 -> {
        val clipboard = fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Only the first clip item is used; with no clip or no text an empty string is appended,
        // so the prompt keeps its text.
        val clip = clipboard.primaryClip?.getItemAt(0)?.text ?: ""
        fragment.binding.promptInput.setText(fragment.binding.promptInput.text.toString() + clip)
        fragment.binding.promptInput.setSelection(fragment.binding.promptInput.length())
    }
    1 -> fragment.binding.promptInput.setText("")
    2 -> {
        val text = fragment.binding.promptInput.text.toString()
        val advancedMainFragment = AdvanceMainFragment()
        val bundle = Bundle()
        bundle.putString("PROMPT_VALUE", text)
        bundle.putSerializable("THEME_DATA", null)
        advancedMainFragment.arguments = bundle
        fragment.replaceFragmentWithBackStack(advancedMainFragment)
    }
    3 -> {
        // The untrimmed length is checked, so a prompt of only spaces counts as non-empty and goes
        // on to generate.
        if (fragment.binding.promptInput.text.toString().length == 0) {
            fragment.context?.let { AppUtils.showEmptyPromptMessage(it) }
        } else {
            val mainActivity = fragment.activity as? MainActivity
            // A missing MainActivity counts as not signed in.
            if (mainActivity?.isSignedIn ?: false) {
                with(AdvanceTypingFragment) { fragment.startGenerate() }
            } else {
                val status = fragment.activity?.let { ActivityHelper.getStatusAndroidId(it) }
                // Only UNVERIFIED defers; VALID, any other status, and a null status from a
                // missing activity all start generation at once.
                when (status) {
                    StatusAndroidId.VALID -> with(AdvanceTypingFragment) { fragment.startGenerate() }
                    StatusAndroidId.UNVERIFIED -> {
                        // The result arrives later through TypingCallback
                        fragment.pendingLayoutUpdate = true
                        fragment.viewModel.endBillingConnection()
                    }
                    else -> with(AdvanceTypingFragment) { fragment.startGenerate() }
                }
            }
        }
    }
    4 -> {
        // The keyboard adjustment is applied before popping; requireActivity throws if the
        // fragment is not attached.
        KeyboardLayoutHelper.applyAdjustmentForFragment(fragment.requireActivity())
        fragment.parentFragmentManager.popBackStack()
    }
    else -> {
        fragment.binding.promptInput.setText(AppUtils.randomPrompt())
        fragment.binding.promptInput.setSelection(fragment.binding.promptInput.length())
        fragment.scheduleLayoutRefresh()
    }
}
    }
}
