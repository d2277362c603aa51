/*
 * Runs one of three actions chosen by kind, and any kind other than 0 or 1 takes the typing-screen
 * path. Each run reads the prompt from the fragment's edtGenerate at that moment. The work itself
 * is handed on: a back-stacked AdvanceMainFragment, GenerateFragment.openResult, the billing
 * connection, or a child transaction in the parent GenerateMainFragment that also hides the home
 * bottom navigation.
 */
package generate

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import app.subscription.ActivityHelper
import app.util2.AppUtils
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.advanced.AdvanceMainFragment
import com.caltabex.aiartgenerator.ui.advanced.advance_typing.AdvanceTypingFragment
import com.caltabex.aiartgenerator.ui.generate.GenerateFragment
import com.caltabex.aiartgenerator.ui.generate.main.GenerateMainFragment
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.utils.StatusAndroidId

/**
 * Buttons of the Generate tab. 0: Advanced (AdvanceMainFragment with the current prompt);
 * 1: quick generate through the gate (signed-in or listed devices at once, an unlisted device
 * after the billing answer, see ResultCallback 3; an unknown status lets the Process screen check
 * the device); 2: the prompt box opens the typing screen (AdvanceTypingFragment) inside
 * GenerateMainFragment, the box and its text flying over as shared elements.
 */
class GenerateFragmentAction(
    private val fragment: GenerateFragment,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                // Read at tap time, so Advanced opens with whatever the box holds now, possibly
                // nothing.
                val prompt = fragment.binding.edtGenerate.text.toString()
                fragment.replaceFragmentWithBackStack(
                    AdvanceMainFragment().apply {
                        arguments = Bundle().apply {
                            putString("PROMPT_VALUE", prompt)
                        }
                    }
                )
            }

            1 -> {
                // A null context means the fragment is not attached; the tap is then ignored.
                val context = fragment.context ?: return
                // An empty prompt shows a toast and stops; a prompt of only spaces is not empty
                // and goes on.
                if (fragment.binding.edtGenerate.text.toString().isEmpty()) {
                    AppUtils.showMessageToast(context)
                    return
                }
                val activity = fragment.activity
                // The safe cast and == true make a missing host, or a host that is not
                // MainActivity, count as not signed in.
                if ((activity as? MainActivity)?.isSignedIn == true) {
                    GenerateFragment.openResult(fragment, false, 0)
                    return
                }
                // With no activity, the when receives null and falls to else, which opens the
                // result just as FREE does.
                when (activity?.let { ActivityHelper.getStatusAndroidId(it) }) {
                    StatusAndroidId.FREE -> GenerateFragment.openResult(fragment, false, 0)
                    StatusAndroidId.PAID -> {
                        // ResultCallback 3 takes the billing answer while this is set.
                        fragment.isPending = true
                        fragment.themeViewModel.endBillingConnection()
                    }
                    else -> GenerateFragment.openResult(fragment, false, 0)
                }
            }

            else -> {
                // Without a GenerateMainFragment parent there is no container to add the typing
                // screen to, so the tap does nothing.
                val parent = fragment.parentFragment as? GenerateMainFragment ?: return
                val typing = AdvanceTypingFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("IS_SHOW_BUTTON_GENERATE", true)
                        putString("PROMPT_VALUE", fragment.binding.edtGenerate.text.toString())
                    }
                    typingListener = fragment
                    // its Generate ends as the tab's own: error/success handlers, and unpaid -> credits popup
                    generateCallback = GenerateFragmentCallback(fragment, false, 0)
                    cancelCallback = GenerateFragmentCallback(false, fragment)
                    dismissCallback = { _: Any? -> ResultCallback(fragment, 3).offerCredits() }
                }
                (parent.parentFragment as? HomeFragment)?.binding?.bottomNavigation?.visibility = View.GONE
                val layoutGenerate = fragment.binding.layoutGenerate
                val edtGenerate = fragment.binding.edtGenerate
                // The tab is hidden, not removed, so it keeps its state under the typing screen,
                // and one back-stack entry undoes the add and the hide together. Each shared
                // element uses the view's own transition name, or the fixed fallback when it has
                // none. Reordering is allowed so the shared-element transition can run.
                parent.childFragmentManager.beginTransaction()
                    .setReorderingAllowed(true)
                    .addSharedElement(layoutGenerate, ViewCompat.getTransitionName(layoutGenerate) ?: "LAYOUT_GENERATE")
                    .addSharedElement(edtGenerate, ViewCompat.getTransitionName(edtGenerate) ?: "EDT_GENERATE")
                    .add(R.id.root_layout, typing)
                    .hide(fragment)
                    .addToBackStack(null)
                    .commit()
            }
        }
    }
}
