/*
 * Handles the promo popup's buttons: kind 0 closes it, and any other kind opens the store page
 * before closing.
 */
package ui.dialog.listener

import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.dialog.PopupAnimeDialog

/**
 * Buttons of the cross-promo popup: 0 close; 1 install (this app's store page) and close.
 */
class PopupAnimeDialogAction(
    private val dialog: PopupAnimeDialog,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> dialog.dismiss()
            else -> {
                // The store is opened while the dialog is still shown, and only then is the dialog
                // dismissed.
                AppUtils.openPlayStore(dialog)
                dialog.dismiss()
            }
        }
    }
}
