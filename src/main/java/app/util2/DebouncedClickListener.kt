/*
 * Runs a click action only when at least 400 ms have passed since the last handled click.
 */
package app.util2

import android.os.SystemClock
import android.view.View

class DebouncedClickListener(
    private val action: () -> Unit
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastDebouncedClickTime < 400L) {
            return
        }
        action.invoke()
        // Stamped after the action returns.
        lastDebouncedClickTime = SystemClock.elapsedRealtime()
    }
}
