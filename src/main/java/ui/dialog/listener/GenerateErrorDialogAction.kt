/*
 * Runs one of the generation-error dialog's two button actions, chosen by kind.
 */
package ui.dialog.listener

import com.caltabex.aiartgenerator.ui.dialog.GenerateErrorDialog

/** Buttons of the generation-error dialog: 0 cancel (close), 1 try again (close, then retry). */
class GenerateErrorDialogAction(
    private val dialog: GenerateErrorDialog,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> dialog.dismiss()
            else -> {
                // The retry callback is read before dismissing. Any kind other than 0 retries, and
                // a null callback makes this just a close.
                val retry = dialog.errorReporter
                dialog.dismiss()
                retry?.invoke(null)
            }
        }
    }
}
