/*
 * The empty handler consumes back presses while the callback is enabled, so the screen stays.
 * Disabling it lets the dispatcher pass back to the next handler.
 */
package callbacks

import androidx.activity.OnBackPressedCallback

/**
 * Swallows the back key while its owner is shown (the Process screen: a generation can only be
 * left through its cancel button). [kind] 2 is the Process screen, the only kind.
 */
class BackPressCallback(enabled: Boolean, private val kind: Int) : OnBackPressedCallback(enabled) {
    override fun handleOnBackPressed() {
        // Consumed: nothing happens.
    }
}
