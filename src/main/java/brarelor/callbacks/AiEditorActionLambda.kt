/*
 * Runs argument-free editor actions on AiEditorFragment. AiEditorActionCallback passes instances
 * to animateHideWithListener, so they run once a hide animation ends, and to UnlockAiEditorDialog
 * as its buttons. Any mode other than 4 and 13 to 15 shows btnApply.
 */
package brarelor.callbacks

import androidx.core.view.isVisible
import com.caltabex.aiartgenerator.ui.ai_editor.AiEditorFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment

/**
 * No-argument actions of the editor screen; [mode] selects the action. 4 and 17 run after the
 * tool row has been hidden, 13/14/15 are the unlock dialog's buttons (unlock, later, close).
 */
class AiEditorActionLambda(val fragment: AiEditorFragment, val mode: Int) : () -> Unit {

    override fun invoke() {
        when (mode) {
            4 -> {
                // The tool row is closed: back to the tool menu.
                fragment.binding.menuLayout.isVisible = true
                // With no mode set, applyTool does nothing until selectTool picks a tool again.
                fragment.currentEditorMode = null
            }

            13 -> {
                // Unlock: the subscribe sheet; its purchase result (Boolean) goes to case 13.
                val subscribeFragment = SubscribeFragment()
                subscribeFragment.purchaseHelper = AiEditorActionCallback(fragment, 13)
                // The flag is cleared before showing the sheet, so repeated taps open only one.
                // While it is false, a tap does nothing and the callback built above is dropped.
                if (com.bumptech.glide.SubscribeSheetFlag.canOpen) {
                    com.bumptech.glide.SubscribeSheetFlag.canOpen = false
                    subscribeFragment.show(fragment.parentFragmentManager, SubscribeFragment::class.simpleName)
                }
            }

            // Only the reference is dropped, so a later purchase result in mode 13 finds nothing
            // to dismiss.
            14, 15 -> {
                // Later / close: the dialog dismisses itself.
                fragment.unlockDialog = null
            }

            else -> {
                // 17: the expand frame changed; the Generate button stays reachable.
                fragment.binding.btnApply.isVisible = true
            }
        }
    }
}
