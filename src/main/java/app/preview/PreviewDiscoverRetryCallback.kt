/*
 * Handles a failed generate request. Mode 0 reads a response code and shows either a forbidden
 * dialog or a retry dialog. The retry action builds this callback in mode 1, which reapplies the
 * stored generate data.
 */
package app.preview

import app.util2.AppUtils

import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ResultData
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment

class PreviewDiscoverRetryCallback(
    private val previewFragment: PreviewDiscoverFragment,
    private val generateData: GenerateData,
    private val resultData: ResultData?,
    private val forceRefresh: Boolean,
    private val keepState: Boolean,
    private val callbackMode: Int
) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        when (callbackMode) {
            0 -> {
                // The argument must be a non-null Int; 403 gets the forbidden dialog with no
                // retry, while any other code, e.g. 500, offers one.
                val responseCode = it as Int
                previewFragment.run {
                    when (responseCode) {
                        403 -> AppUtils.showForbiddenDialog(this)
                        else -> AppUtils.showRetryDialog(this) {
                            PreviewDiscoverRetryCallback(this, generateData, resultData, forceRefresh, keepState, 1)(null)
                        }
                    }
                }
            }
            else -> {
                // The fourth argument is fixed at true, while forceRefresh and keepState come from
                // the constructor.
                previewFragment.applyGenerateData(generateData, resultData, forceRefresh, true, keepState)
            }
        }
    }
}
