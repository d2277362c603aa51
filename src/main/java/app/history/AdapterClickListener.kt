package app.history

import android.view.View
import com.caltabex.aiartgenerator.model.HistoryData
import com.caltabex.aiartgenerator.ui.history.HistoryViewModel

/** The remove button of a grid row in delete mode: deletes that group (its images and rows). */
class AdapterClickListener(
    private val viewModel: HistoryViewModel?,
    private val item: HistoryData,
    @Suppress("unused") private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        viewModel?.deleteHistory(view.context, item)
    }
}
