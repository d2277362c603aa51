/*
 * Clears focus from a text input when the keyboard's Done action fires, with kind choosing the
 * owner and input: 0 an AdvanceTypingFragment prompt, 1 a TypeThemeFragment theme prompt, 2 the
 * passed EditText itself, and any other value a RefineDialog. target must match kind, or the cast
 * throws ClassCastException.
 */
package advance.typing.listeners

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.caltabex.aiartgenerator.ui.advanced.advance_typing.AdvanceTypingFragment
import com.caltabex.aiartgenerator.ui.dialog.refine.RefineDialog
import com.caltabex.aiartgenerator.ui.generate.type_with_theme.TypeThemeFragment

class EditorActionHandler(
    val target: Any,
    val kind: Int,
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (kind) {
    0 -> {
        val target = target as AdvanceTypingFragment
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            target.binding.promptInput.clearFocus()
        }
        // Returning false leaves the action unconsumed, so the platform's default handling for it
        // still runs.
        return false
    }
    1 -> {
        val target = target as TypeThemeFragment
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            target.binding.themePromptInput.clearFocus()
        }
        return false
    }
    2 -> {
        val target = target as EditText
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            target.clearFocus()
        }
        return false
    }
    else -> {
        val target = target as RefineDialog
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            target.binding.refineInput.clearFocus()
        }
        return false
    }
}
    }
}
