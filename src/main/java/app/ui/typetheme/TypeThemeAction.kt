/*
 * Maps actionId to one user action on the type-with-theme screen, run when the object is invoked
 * as a no-argument function. Most ids return early until the fragment reports isReady, but ids 1
 * and 2 skip that check. The actions cover leaving the screen, starting generation, opening the
 * subscribe sheet, moving the prompt to the advanced screen, editing the prompt text, hiding the
 * keyboard, deciding whether Generate may run now, and opening the Play Store.
 */
package app.ui.typetheme

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import app.listeners.KeyboardLayoutHelper
import app.subscription.ActivityHelper
import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.advanced.AdvanceMainFragment
import com.caltabex.aiartgenerator.ui.generate.type_with_theme.TypeThemeFragment
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment
import com.caltabex.aiartgenerator.utils.StatusAndroidId

class TypeThemeAction(
    private val fragment: TypeThemeFragment,
    private val actionId: Int,
) : () -> Unit {
    override fun invoke() {
        when (actionId) {

            0 -> {
                if (!fragment.isReady) return
                // The overlay is made visible before this fragment is popped from the parent's
                // back stack.
                fragment.binding.overlay.visibility = View.VISIBLE
                fragment.parentFragmentManager.popBackStack()
            }

            1 -> {
                fragment.startGeneration()
            }

            2 -> {
                val parentFragmentManager = fragment.parentFragmentManager
                // A purchase result from the sheet reaches TypeThemeCallback actionId 2, which
                // starts generation only when the result is true.
                val callback = TypeThemeCallback(fragment, 2)
                val subscribeFragment = SubscribeFragment()
                subscribeFragment.purchaseHelper = callback
                // Show only while the shared flag is set, clearing it first
                if (com.bumptech.glide.SubscribeSheetFlag.canOpen) {
                    com.bumptech.glide.SubscribeSheetFlag.canOpen = false
                    subscribeFragment.show(parentFragmentManager, SubscribeFragment::class.simpleName)
                }
            }

            3 -> {
                if (!fragment.isReady) return
                val prompt = fragment.binding.promptInput.text.toString()
                val themeData = fragment.themeData
                // The prompt text and current theme go to AdvanceMainFragment as arguments under
                // the keys PROMPT_VALUE and THEME_DATA.
                fragment.replaceFragmentWithBackStack(
                    AdvanceMainFragment().apply {
                        arguments = Bundle().apply {
                            putString("PROMPT_VALUE", prompt)
                            putSerializable("THEME_DATA", themeData)
                        }
                    }
                )
            }

            4 -> {
                if (!fragment.isReady) return
                val randomPrompt = AppUtils.randomPrompt()
                fragment.binding.promptInput.setText(randomPrompt)
                // Setting the selection to the text length puts the cursor after the inserted
                // prompt.
                fragment.binding.promptInput.setSelection(fragment.binding.promptInput.length())
            }

            5 -> {
                if (!fragment.isReady) return
                val clipboard =
                    fragment.requireContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val pasteData =
                    clipboard.primaryClip?.getItemAt(0)?.text ?: ""
                fragment.binding.promptInput.setText("${fragment.binding.promptInput.text}$pasteData")
                fragment.binding.promptInput.setSelection(fragment.binding.promptInput.length())
            }

            6 -> {
                if (!fragment.isReady) return
                fragment.binding.promptInput.setText("")
            }

            7 -> {
                if (!fragment.isReady) return
                KeyboardLayoutHelper.removePreDrawAdjustment(fragment.activity, 400L)
                AppUtils.hideKeyboard(fragment)
                fragment.binding.promptInput.clearFocus()
            }

            8 -> {
                if (!fragment.isReady) return

                // Generate refuses an empty prompt with a toast, before the keyboard is hidden.
                if (fragment.binding.promptInput.text.toString().isEmpty()) {
                    AppUtils.showMessageToast(fragment.requireContext())
                    return
                }
                AppUtils.hideKeyboard(fragment)
                fragment.binding.promptInput.clearFocus()
                val apiLevel = fragment.activity as? MainActivity
                if (apiLevel?.isSignedIn == true) {
                    fragment.startGeneration()
                } else {
                    // When not signed in, FREE, any other status or a null activity generates now.
                    // PAID sets isPending and ends the billing connection, leaving the decision to
                    // TypeThemeCallback's pair branch, which acts only while isPending is true.
                    when (fragment.activity?.let { ActivityHelper.getStatusAndroidId(it) }) {
                        StatusAndroidId.FREE -> {
                            fragment.startGeneration()
                        }

                        StatusAndroidId.PAID -> {
                            fragment.isPending = true
                            fragment.themeViewModel.endBillingConnection()
                        }

                        else -> {
                            fragment.startGeneration()
                        }
                    }
                }
            }

            else -> {
                if (!fragment.isReady) return
                AppUtils.openPlayStore(fragment)
            }
        }
    }
}
