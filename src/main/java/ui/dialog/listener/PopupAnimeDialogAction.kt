package ui.dialog.listener

import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.dialog.PopupAnimeDialog

/**
 * Buttons of the cross-promo popup: 0 close; 1 install (the store page; the promoted app's id is
 * not in the tree, so this app's page opens) and close.
 */
class PopupAnimeDialogAction(
    private val dialog: PopupAnimeDialog,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> dialog.dismiss()
            else -> {
                AppUtils.openPlayStore(dialog)
                dialog.dismiss()
            }
        }
    }
}
