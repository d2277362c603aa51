/*
 * Stores the arguments for a result check. Invoking it suspends for one second and then passes all
 * of them, unchanged, to the view model's callAPICheckResult rather than the erase variant.
 */
package com.caltabex.aiartgenerator.ui.ai_editor

import android.util.Size
import com.caltabex.aiartgenerator.model.ReplaceImageData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import kotlinx.coroutines.delay

class CallAPICheckResultOnResponse(
    private val viewModel: AiEditorViewModel,
    private val data: ReplaceImageData,
    private val sizeOriginal: Size,
    private val endpoint: String,
    private val response: ResultAPIResponse,
    private val appCheckToken: String,
    private val userTestQuery: LinkedHashMap<String, String>?
){
    suspend operator fun invoke() {
        delay(1000)
        viewModel.callAPICheckResult(data, sizeOriginal, endpoint, response, appCheckToken, userTestQuery)
    }
}
