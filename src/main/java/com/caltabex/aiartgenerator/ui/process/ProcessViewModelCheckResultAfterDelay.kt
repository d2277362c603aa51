/*
 * Suspends for one second and then polls the generation result by passing every argument unchanged
 * to callAPICheckResult. It must be called from a coroutine, and the wait does not block a thread.
 */
package com.caltabex.aiartgenerator.ui.process

import android.content.Context
import android.graphics.Bitmap
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import kotlinx.coroutines.delay

internal suspend fun ProcessViewModel.checkResultAfterDelay(
    endpoint: String,
    request: GenerateData,
    context: Context,
    resultId: String,
    parentId: String,
    response: ResultAPIResponse,
    appCheckToken: String,
    userTestQuery: Map<String, Any>,
    isLoading: Boolean,
    bitmapUrlResult: Bitmap?
) {
    // Wait one second before polling the result again
    delay(1000)
    // This only enqueues the request; the result arrives later in the callback.
    callAPICheckResult(
        endpoint,
        request,
        context,
        resultId,
        parentId,
        response,
        appCheckToken,
        userTestQuery,
        isLoading,
        bitmapUrlResult
    )
}
