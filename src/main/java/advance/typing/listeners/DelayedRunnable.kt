/*
 * A Runnable whose kind chooses the step. Kind 0 starts the fragment's postponed enter transition.
 * Any other value asks generateScroll to lay out again and then scrolls it to the bottom.
 */
package advance.typing.listeners

import com.caltabex.aiartgenerator.ui.advanced.advance_typing.AdvanceTypingFragment

/**
 * Deferred steps of the typing screen. Kind 0 lets the postponed shared-element enter transition
 * run (posted after the keyboard request); kind 1 scrolls the prompt to its end once the layout
 * has changed (lists opened or closed, random prompt set).
 */
class DelayedRunnable(
    private val fragment: AdvanceTypingFragment,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> fragment.startPostponedEnterTransition()
            else -> {
                // Returns early when the fragment has no view, so a run posted earlier never
                // touches binding after the view is gone.
                if (fragment.view == null) return
                val scroll = fragment.binding.generateScroll
                scroll.requestLayout()
                scroll.fullScroll(android.view.View.FOCUS_DOWN)
            }
        }
    }
}
