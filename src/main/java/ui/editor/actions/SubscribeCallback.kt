/*
 * Routes subscription answers to the AI Editor tab by mode. Purchase results and billing status
 * toggle the tab's loading state. The answer to the Upload re-query either opens the photo picker
 * for a subscriber or offers the subscribe sheet, whose own purchase result comes back through a
 * mode-0 callback.
 */
package ui.editor.actions

import com.caltabex.aiartgenerator.ui.ai_editor_main.AiEditorMainFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment

/**
 * Subscription answers on the AI Editor tab; [mode] selects the source. 0: purchase result of the
 * subscribe sheet (Boolean). 1: billing pair (subscribed, lifetime) -> unlocked or not. 2: pair
 * (status, pending purchase) after a re-query started by the Upload button (isProcessing).
 */
class SubscribeCallback(val fragment: AiEditorMainFragment, val mode: Int) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                if (value == true) fragment.setLoadingState(true)
            }

            1 -> {
                val pair = value as? Pair<*, *> ?: return
                // Either flag unlocks, so (false, true), a lifetime purchase without a
                // subscription, also passes true.
                fragment.setLoadingState(pair.first == true || pair.second == true)
            }

            else -> {
                // Only the answer to the Upload button's re-query is acted on.
                if (!fragment.isProcessing) return
                // The flag is cleared before the cast, so even a malformed answer ends the pending
                // Upload request.
                fragment.isProcessing = false
                val pair = value as? Pair<*, *> ?: return
                if (pair.first == true || pair.second == true) {
                    fragment.openImagePicker()
                    fragment.setLoadingState(true)
                } else {
                    val subscribeFragment = SubscribeFragment()
                    subscribeFragment.purchaseHelper = SubscribeCallback(fragment, 0)
                    // canOpen is set to false before showing, so a second request finds it false
                    // and no second sheet opens.
                    if (com.bumptech.glide.SubscribeSheetFlag.canOpen) {
                        com.bumptech.glide.SubscribeSheetFlag.canOpen = false
                        subscribeFragment.show(fragment.parentFragmentManager, SubscribeFragment::class.simpleName)
                    }
                }
            }
        }
    }
}
