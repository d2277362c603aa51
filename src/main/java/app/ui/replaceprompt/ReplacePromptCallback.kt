/*
 * Runs the replace prompt screen's no-argument actions, chosen by actionType. 0 closes the screen,
 * 1 clears the prompt, 2 appends clipboard text, and any other value hands the prompt to aiEditor
 * before closing.
 */
package app.ui.replaceprompt

import android.content.ClipboardManager
import android.content.Context
import app.ext.moveCursorToEnd
import com.caltabex.aiartgenerator.ui.ai_editor.replace.ReplacePromptFragment

class ReplacePromptCallback(
    val fragment: ReplacePromptFragment,
    val actionType: Int
) : () -> Unit {
    override fun invoke() {
        when (actionType) {
            0 -> fragment.parentFragmentManager.popBackStack()
            1 -> fragment.binding.cardHolder.edtReplacePrompt.setText("")
            2 -> {
                // Append the clipboard text to the current prompt
                val text = (fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
                    ?.getItemAt(0)?.text ?: ""
                // Like EditImageAction code 3, this appends to the text already present. An empty
                // or non-text clipboard leaves the text unchanged and only moves the cursor.
                fragment.binding.cardHolder.edtReplacePrompt.run {
                    setText("${this.text}$text")
                    moveCursorToEnd(this)
                }
            }

            else -> {
                val str = fragment.binding.cardHolder.edtReplacePrompt.text.toString()
                // The text is handed to aiEditor before the screen pops. When aiEditor is null the
                // text is dropped, but the screen still closes.
                fragment.aiEditor?.invoke(str)
                fragment.parentFragmentManager.popBackStack()
            }
        }
    }
}
