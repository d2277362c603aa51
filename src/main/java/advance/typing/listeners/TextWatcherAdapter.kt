/*
 * A TextWatcher that acts only after each change. It takes the edited text, or an empty string for
 * a null Editable. When kind is 0 the text goes to the typing screen's typingListener, and for any
 * other kind it goes into the theme screen's generateData.prompt.
 */
package advance.typing.listeners

import android.text.Editable
import android.text.TextWatcher
import com.caltabex.aiartgenerator.ui.advanced.advance_typing.AdvanceTypingFragment
import com.caltabex.aiartgenerator.ui.generate.type_with_theme.TypeThemeFragment

/**
 * Prompt watchers. Kind 0 (typing screen) hands every change back to the screen that opened it
 * (Advanced shows it in its prompt box); kind 1 (theme screen) keeps the theme's generateData
 * prompt in step with the field.
 */
class TextWatcherAdapter(
    private val target: Any,
    private val kind: Int
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: ""
        when (kind) {
            // When typingListener is null, the change is dropped.
            0 -> (target as AdvanceTypingFragment).typingListener?.onText(text)
            else -> (target as TypeThemeFragment).generateData.prompt = text
        }
    }
}
