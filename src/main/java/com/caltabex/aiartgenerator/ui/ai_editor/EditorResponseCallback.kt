/*
 * Turns the reply to an AI editor result poll into posted results on the view model. Mode 0
 * composes each returned bitmap with composeExpandedBitmap, and any other mode uses
 * composeEraseBitmap. A non-200 reply posts true to forbiddenResult on 403 and null to errorResult
 * otherwise. An image body becomes a one-item list, a zip body becomes a list with one item per
 * unpacked bitmap, and any other 200 body starts the matching check call again on IO. The
 * isCancelled flag is read on entry and again before each list is posted, because decoding,
 * composing and JPEG encoding take time.
 */
package com.caltabex.aiartgenerator.ui.ai_editor

import android.graphics.BitmapFactory
import android.graphics.RectF
import android.util.Size
import androidx.lifecycle.viewModelScope
import com.caltabex.aiartgenerator.model.ReplaceImageData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import com.caltabex.aiartgenerator.model.ResultEditorData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.util2.AppUtils

/**
 * Retrofit callback for one poll. endpoint, resultApi, appCheckToken and headers are never read
 * here; they are only handed to the next check call when the result is not ready yet. data and
 * size feed the compose step, and mode picks which compose and check pair is used.
 */
class EditorResponseCallback(
    private val viewModel: AiEditorViewModel,
    private val data: ReplaceImageData,
    private val size: Size,
    private val endpoint: String,
    private val resultApi: ResultAPIResponse,
    private val appCheckToken: String,
    private val headers: LinkedHashMap<String, String>?,
    private val mode: Int
) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // While viewModel.isCancelled is true, the response is dropped and nothing is posted, so
        // observers get no result for this poll.
        if (viewModel.isCancelled) return
        when (mode) {
            0 -> {
                // The status is read from the raw OkHttp response. A 403 is reported apart from
                // every other non-200 code, and the early return means no body is read for any
                // non-200 reply.
                val code = response.raw().code
                if (code != 200) {
                    if (code == 403) {
                        viewModel.forbiddenResult.postValue(true)
                    } else {
                        viewModel.errorResult.postValue(null)
                    }
                    return
                }

                val body = response.body()
                // A missing body leaves nothing to decode, so it is reported as a null error, the
                // same as a failed call.
                if (!response.raw().isSuccessful || body == null) {
                    viewModel.errorResult.postValue(null)
                    return
                }

                when {
                    // The top-level type is tested before the zip subtype, so "image/png" lands
                    // here and "application/zip" lands in the next branch. A body with no content
                    // type makes both tests null and falls through to the poll-again branch.
                    body.contentType()?.type == "image" -> {
                        // decodeStream gives null for bytes it cannot decode, and that case goes
                        // to the null error below.
                        val bitmap = BitmapFactory.decodeStream(body.byteStream())
                        if (bitmap != null) {
                            // If composing returns null, the let block is skipped. An empty list,
                            // not null, is then posted, so observers see "no results" rather than
                            // an error.
                            val finalBitmap = AiEditorViewModel.composeExpandedBitmap(data, bitmap, size)
                            val resultList = arrayListOf<ResultEditorData>()
                            finalBitmap?.let {
                                val largeBitmap = AppUtils.scaleToFit(it, 2480)
                                val smallBitmap = AppUtils.scaleToFit(it, 512)
                                // The ratio maps a width on the large copy back to the full-size
                                // width. For example, a 4960 px wide composite with a 2480 px wide
                                // large copy gives 2.0.
                                val ratio = it.width.toFloat() / largeBitmap.width
                                // A single image passes true for both trailing flags. Zip entries
                                // leave these arguments at their defaults and instead have
                                // isSelected set on the first entry only.
                                resultList.add(
                                    ResultEditorData(
                                        AppUtils.toJpegByteArray(largeBitmap),
                                        AppUtils.toJpegByteArray(smallBitmap),
                                        AppUtils.toJpegByteArray(it), RectF(data.mRectExpand), ratio, true, true
                                    )
                                )
                            }
                            if (!viewModel.isCancelled) {
                                // The finished list goes out through errorResult. Observers tell
                                // success from failure by a non-null list versus null.
                                viewModel.errorResult.postValue(resultList)
                            }
                        } else {
                            viewModel.errorResult.postValue(null)
                        }
                    }

                    body.contentType()?.subtype == "zip" -> {
                        val bitmaps = AiEditorViewModel.unzipBitmaps(body.byteStream())
                        // mapNotNull drops each bitmap whose composition returns null. A zip with
                        // no usable entries therefore posts an empty list.
                        val resultList = bitmaps.mapNotNull { bitmap ->
                            val finalBitmap = AiEditorViewModel.composeExpandedBitmap(data, bitmap, size)
                            finalBitmap?.let {
                                val largeBitmap = AppUtils.scaleToFit(it, 2480)
                                val smallBitmap = AppUtils.scaleToFit(it, 512)
                                val ratio = it.width.toFloat() / largeBitmap.width
                                ResultEditorData(
                                    AppUtils.toJpegByteArray(largeBitmap),
                                    AppUtils.toJpegByteArray(smallBitmap),
                                    AppUtils.toJpegByteArray(it), RectF(data.mRectExpand), ratio
                                )
                            }
                        }.toMutableList()
                        if (resultList.isNotEmpty()) {
                            // Only the first surviving entry is marked selected, so the list opens
                            // with exactly one choice picked.
                            resultList.first().apply { isSelected = true }
                        }
                        if (!viewModel.isCancelled) {
                            viewModel.errorResult.postValue(resultList)
                        }
                    }

                    else -> {
                        // A 200 body that is neither an image nor a zip means the result is not
                        // ready. The same request is polled again on IO a second later. There is no
                        // retry limit here, so polling goes on until an image, a zip, a non-200 code
                        // or a failure arrives.
                        viewModel.viewModelScope.launch(Dispatchers.IO) {
                            // A new check call is built with the same arguments and invoked at
                            // once, so it carries on with the same endpoint, token and headers.
                            CallAPICheckResultOnResponse(
                                viewModel, data, size, endpoint, resultApi, appCheckToken, headers
                            )()
                        }
                    }
                }
            }

            else -> {
                // The erase branch repeats the status handling of mode 0, so a 403 and other codes
                // are reported the same way for both modes.
                val code = response.raw().code
                if (code != 200) {
                    if (code == 403) {
                        viewModel.forbiddenResult.postValue(true)
                    } else {
                        viewModel.errorResult.postValue(null)
                    }
                    return
                }

                val body = response.body()
                if (!response.raw().isSuccessful || body == null) {
                    viewModel.errorResult.postValue(null)
                    return
                }

                when {
                    body.contentType()?.type == "image" -> {
                        val bitmap = BitmapFactory.decodeStream(body.byteStream())
                        if (bitmap != null) {
                            // Here the returned bitmap is merged with composeEraseBitmap instead.
                            // Like the expand case, a null result leaves an empty list to be
                            // posted.
                            val finalBitmap = AiEditorViewModel.composeEraseBitmap(data, bitmap, size)
                            val resultList = arrayListOf<ResultEditorData>()
                            finalBitmap?.let {
                                val largeBitmap = AppUtils.scaleToFit(it, 2480)
                                val smallBitmap = AppUtils.scaleToFit(it, 512)
                                val ratio = it.width.toFloat() / largeBitmap.width
                                resultList.add(
                                    ResultEditorData(
                                        AppUtils.toJpegByteArray(largeBitmap),
                                        AppUtils.toJpegByteArray(smallBitmap),
                                        AppUtils.toJpegByteArray(it), RectF(data.mRectExpand), ratio, true, true
                                    )
                                )
                            }
                            if (!viewModel.isCancelled) {
                                viewModel.errorResult.postValue(resultList)
                            }
                        } else {
                            viewModel.errorResult.postValue(null)
                        }
                    }

                    body.contentType()?.subtype == "zip" -> {
                        val bitmaps = AiEditorViewModel.unzipBitmaps(body.byteStream())
                        // map followed by filterNotNull has the same effect as mapNotNull in mode
                        // 0: entries that fail to compose are dropped.
                        val resultList = bitmaps.map { bitmap ->
                            val finalBitmap = AiEditorViewModel.composeEraseBitmap(data, bitmap, size)
                            finalBitmap?.let {
                                val largeBitmap = AppUtils.scaleToFit(it, 2480)
                                val smallBitmap = AppUtils.scaleToFit(it, 512)
                                val ratio = it.width.toFloat() / largeBitmap.width
                                ResultEditorData(
                                    AppUtils.toJpegByteArray(largeBitmap),
                                    AppUtils.toJpegByteArray(smallBitmap),
                                    AppUtils.toJpegByteArray(it), RectF(data.mRectExpand), ratio
                                )
                            }
                        }.filterNotNull().toMutableList()
                        if (resultList.isNotEmpty()) {
                            resultList.first().apply { isSelected = true }
                        }
                        if (!viewModel.isCancelled) {
                            viewModel.errorResult.postValue(resultList)
                        }
                    }

                    else -> {
                        viewModel.viewModelScope.launch(Dispatchers.IO) {
                            // Erase polling restarts through its own check call. It gets the same
                            // pass-through arguments and likewise has no retry limit.
                            CallAPICheckResultEraseOnResponse(
                                viewModel, data, size, endpoint, resultApi, appCheckToken, headers
                            )()
                        }
                    }
                }
            }
        }
    }

    /**
     * A network or conversion failure posts a null error, unless isCancelled is set.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        if (viewModel.isCancelled) return
        // Unlike the 403 path, every failure lands on errorResult as null, so observers cannot
        // tell a network error from a bad body.
        viewModel.errorResult.postValue(null)
    }

}
