/*
 * Handles results for AdvanceTypingFragment, with kind fixing what the argument is: a StylesData
 * to append to the prompt, a focus clear, a StatusAndroidId that hides the bottom bar, or a Pair
 * of Booleans that settles a generate request TypingClickAction left pending.
 */
package advance.typing.listeners

import com.caltabex.aiartgenerator.model.StylesData
import com.caltabex.aiartgenerator.ui.advanced.advance_typing.AdvanceTypingFragment
import com.caltabex.aiartgenerator.utils.StatusAndroidId

class TypingCallback(
    val fragment: AdvanceTypingFragment,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        when (kind) {
    0 -> {
        val style = it as StylesData
        val current = fragment.binding.promptInput.text.toString().trim()
        // The comma test uses the trimmed text but the untrimmed text is joined, so with style
        // "oil", "cat" gives "cat,oil", "cat," gives "cat,oil" and "cat " gives "cat ,oil"; blank
        // text is replaced by the style name.
        val newText = when {
            current.length == 0 -> style.name
            current.last() == ',' -> "${fragment.binding.promptInput.text}${style.name}"
            else -> "${fragment.binding.promptInput.text},${style.name}"
        }
        fragment.binding.promptInput.setText(newText)
        fragment.binding.promptInput.setSelection(fragment.binding.promptInput.length())
    }
    1 -> {
        val style = it as StylesData
        val current = fragment.binding.promptInput.text.toString().trim()
        // Same as kind 0 but with a space, so "cat" and "cat," both give "cat, oil".
        val newText = when {
            current.length == 0 -> style.name
            current.last() == ',' -> "${fragment.binding.promptInput.text} ${style.name}"
            else -> "${fragment.binding.promptInput.text}, ${style.name}"
        }
        fragment.binding.promptInput.setText(newText)
        fragment.binding.promptInput.setSelection(fragment.binding.promptInput.length())
    }
    2 -> {
        fragment.binding.promptInput.clearFocus()
    }
    3 -> {
        it as StatusAndroidId
        fragment.hideBottomBar()
    }
    else -> {
        it as Pair<*, *>
        // Only acts while the flag set on an UNVERIFIED status is up: two false values dismiss and
        // pop the screen, anything else starts generation, and clearing the flag makes later pairs
        // no-ops.
        if (fragment.pendingLayoutUpdate) {
            if (!(it.first as Boolean) && !(it.second as Boolean)) {
                fragment.dismissCallback?.invoke(Unit)
                fragment.parentFragmentManager.popBackStack()
            } else {
                with(AdvanceTypingFragment) { fragment.startGenerate() }
            }
            fragment.pendingLayoutUpdate = false
        }
    }
}
    }
}
