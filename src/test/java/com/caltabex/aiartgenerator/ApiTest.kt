/*
 * Calls the generation API through the app's Retrofit client and view model against a local test
 * server. One test submits a text-to-image job as a multipart JSON part and polls its result until
 * an image arrives. The other feeds the view model an unknown request id and a refused prompt and
 * checks what it reports.
 */
package com.caltabex.aiartgenerator

import android.graphics.BitmapFactory
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import apiclient.ApiClientProvider
import app.generate.GenerateViewModel
import app.util2.AppUtils
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ResultAPIResponse
import com.caltabex.aiartgenerator.model.convertDataToJson

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's client provider and ApiService against the API stand-in, and the poll callback's 403/404. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    @get:Rule val app = AppRule()

    private val endpoint = "https://generator.example/"
    /**
     * This is a getter, so each use builds a fresh service from the client provider.
     */
    private val service get() = ApiClientProvider.getClient(endpoint).create(ApiService::class.java)

    private fun submit(data: GenerateData): ResultAPIResponse {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addPart(data.convertDataToJson(shapeName = "Square").toRequestBody("application/json".toMediaType()))
            .build()
        // The access token goes in a Bearer header, and any status other than 200 fails the submit
        // here.
        val response = service.generateFromText("Bearer " + AppUtils.getAccessToken(), null, body, emptyMap()).execute()
        assertEquals(200, response.code())
        return response.body()!!
    }

    @Test
    fun textToImageIsPolledUntilAnImageOfTheAskedRatio() {
        val submitted = submit(GenerateData(prompt = "a lighthouse at dusk", seed = 42L, width = 9, height = 16))
        var polls = 0
        while (true) {
            val result = service.getResult("Bearer " + AppUtils.getAccessToken(), null, submitted.requestId,
                submitted.targetServer, emptyMap()).execute()
            assertEquals(200, result.code())
            polls++
            if (result.body()!!.contentType()!!.type == "image") {
                val bitmap = BitmapFactory.decodeStream(result.body()!!.byteStream())
                // 9:16 is 0.5625, checked within 0.01.
                assertEquals(9.0 / 16, bitmap.width.toDouble() / bitmap.height, 0.01)
                break
            }
            // Allows at most ten polls, 200 ms apart, before failing.
            assertTrue("never ready", polls < 10)
            Thread.sleep(200)
        }
        // Requires at least one not-ready answer before the image.
        assertTrue("the first poll is not ready yet", polls > 1)
    }

    @Test
    fun callbacksEndOnUnknownIdAndOnRefusal() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val vm = GenerateViewModel()
        val results = mutableListOf<Any?>()
        // observeForever records every posted value without needing a lifecycle owner.
        vm.resultLiveData.observeForever { results.add(it) }
        // 404 on the poll: an id the server never handed out ends the generation (null result)
        vm.callAPICheckResult(endpoint, GenerateData(prompt = "a lighthouse"), context, "", "",
            ResultAPIResponse("no-such-id", ApiClientProvider.port), "", emptyMap(), false, null)
        app.waitFor { results.isNotEmpty() }
        assertEquals(listOf<Any?>(null), results)

        // 403 on the submit: a refused prompt is flagged (the forbidden dialog's cue), no result
        vm.generateFromText(GenerateData(prompt = "a nude statue"), context, endpoint, "", "", null, emptyMap())
        // The refusal shows only as promptRefused becoming true.
        app.waitFor { vm.promptRefused.value == true }
        // The refused prompt adds nothing to results: the only value is still the earlier null.
        assertEquals(listOf<Any?>(null), results)
    }
}
