/*
 * Runs one dialog action, chosen by the integer action code, each time this no-argument callback
 * is invoked.
 */
package app.ui.refine

import android.content.ClipboardManager
import android.content.Context
import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.dialog.refine.RefineDialog

class RefineDialogCallback(val dialog: RefineDialog, val action: Int) : Function0<Unit>{
    override fun invoke() {
        when(action){
            0 -> dialog.dismiss()
            // Action 1 passes the current prompt to resultStore, if it is set, before dismissing.
            1 -> {dialog.resultStore?.invoke(dialog.prompt)
                 dialog.dismiss()}
            2 -> dialog.dismiss()
            3 -> {
                val clipboard = dialog.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Lấy nội dung clipboard
                val clipboardText = clipboard.primaryClip?.getItemAt(0)?.text ?: ""
                // Appends the first clipboard item's text, or nothing when the clipboard is empty,
                // and then moves the cursor to the end.
                dialog.binding.promptInput.let{view ->
                    view.setText(view.text.toString() + clipboardText)
                    view.setSelection(view.length())
                }
            }
            4 ->    dialog.binding.promptInput.setText("")
            else -> {
                AppUtils.hideKeyboard(dialog)
                dialog.binding.promptInput.clearFocus()
            }
        }
    }
}
