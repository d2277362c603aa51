/*
 * Closes the dialog whose button was clicked, the same way for every mode; a null dialog is
 * ignored.
 */
package brarelor.callbacks

import android.content.DialogInterface

/** Dialog button that closes its dialog (mode 1: the paywall sign-in dialog's Cancel). */
class DismissListener(private val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
