/*
 * The targets are captured when the transition starts and reset when it ends or is cancelled. The
 * listener then removes itself, so each time it is attached it works for one run only.
 */
package generate

import androidx.transition.Transition

/**
 * Return transition of the Generate tab's shared elements (coming back from the typing or theme
 * screen): the views that flew back get their normal alpha again once it ends or is cancelled.
 */
class TransitionListener : Transition.TransitionListener {
    private var targets = emptyList<android.view.View>()

    override fun onTransitionStart(transition: Transition) {
        // toList copies the targets, so later changes to the transition's own list do not change
        // which views get restored.
        targets = transition.targets.toList()
    }

    override fun onTransitionEnd(transition: Transition) {
        targets.forEach { it.alpha = 1f }
        transition.removeListener(this)
    }

    override fun onTransitionCancel(transition: Transition) {
        onTransitionEnd(transition)
    }

    override fun onTransitionPause(transition: Transition) {}

    override fun onTransitionResume(transition: Transition) {}
}
