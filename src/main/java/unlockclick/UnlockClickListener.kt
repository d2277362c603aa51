/*
 * Closes an unlock sheet on either button. The unlock button also opens one subscribe sheet,
 * guarded by the process-wide canOpen flag.
 */
package unlockclick

import androidx.fragment.app.DialogFragment
import com.bumptech.glide.SubscribeSheetFlag
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment

/**
 * Buttons of the unlock sheets: 0 unlock opens the subscribe sheet (as the preview does) and
 * closes; 1 close.
 */
class UnlockClickListener(
    private val dialog: DialogFragment,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        if (kind == 0 && SubscribeSheetFlag.canOpen) {
            SubscribeSheetFlag.canOpen = false
            // The sheet is shown before dismiss, while the unlock sheet is still attached to its
            // parent fragment manager.
            SubscribeFragment().show(dialog.parentFragmentManager, SubscribeFragment::class.simpleName)
        }
        dialog.dismiss()
    }
}

/** UnlockDialog2's buttons are the same. */
typealias UnlockClickListener2 = UnlockClickListener
