package app.history

import android.view.View
import com.caltabex.aiartgenerator.ui.history.HistoryFragment

/**
 * Kind 0 (a tap on the grid itself): leaves delete mode. Kind 1 (the Generate button of the empty
 * state): goes to the Generate tab, like a tap on the empty state.
 */
class HistoryClickListener(private val fragment: HistoryFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> fragment.adapter.notifyDeleteModeActive()
            else -> fragment.openGenerateTab?.invoke()
        }
    }
}
