/*
 * One instance is built per popup button, chosen by kind, and each acts on the DialogFragment it
 * was given.
 */
package saveclick

import androidx.fragment.app.DialogFragment
import app.preview.PreviewActions
import com.bumptech.glide.SubscribeSheetFlag
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment

/**
 * Buttons of the save and subscribe popups: 0 close; 1 subscribe opens the subscribe sheet as the
 * preview does; 2 "watch an ad" only closes (there is no ads SDK); 3 save in low quality saves as
 * the preview's save button does, through the preview the popup was shown over, and closes.
 */
class PopupSaveClickListener(
    private val dialog: DialogFragment,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Subscribe does not dismiss the popup. The sheet opens over it only while
            // SubscribeSheetFlag.canOpen is true, and the flag is cleared first.
            1 -> if (SubscribeSheetFlag.canOpen) {
                SubscribeSheetFlag.canOpen = false
                SubscribeFragment().show(dialog.parentFragmentManager, SubscribeFragment::class.simpleName)
            }

            3 -> {
                // The preview is looked up among the fragments of the popup's parent manager. If
                // none is found, nothing is saved, but the popup still closes.
                dialog.parentFragmentManager.fragments.filterIsInstance<PreviewDiscoverFragment>()
                    .firstOrNull()?.let { PreviewActions(it, 0)() }
                dialog.dismiss()
            }

            else -> dialog.dismiss()
        }
    }
}
