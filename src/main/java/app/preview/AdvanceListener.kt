/*
 * Callback contract through which the Advanced screen hands its settings, and optionally an
 * earlier result, to the screen that starts generation.
 */
package app.preview

import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ResultData

/** The screen the Advanced screen applies its settings to (APPLY mode): it starts the generation. */
interface AdvanceListener {
    fun applyGenerateData(
        data: GenerateData,
        result: ResultData?,
        isOnBoarding: Boolean,
        isShowSharedElement: Boolean,
        isAutoSave: Boolean
    )
}
