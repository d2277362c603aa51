/*
 * Checks the upscale and refine sheets that act on a generated result. Each test starts from a
 * preview made for one prompt, with the feedback prompt closed. Success is read from the preview
 * fragment: isModified turns true once a new image is applied, and previewBitmap is compared
 * before and after. openUpscale opens the sheet and idles, so the resolution buttons can be
 * clicked at once. The last test calls RequestCallback.onResponse directly with a 404 to follow
 * the path that looks the worker host up again.
 */
package com.caltabex.aiartgenerator

import android.graphics.Bitmap
import app.preview.RequestCallback
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.utils.Resolution
import com.caltabex.aiartgenerator.ui.dialog.refine.RefineDialog
import com.caltabex.aiartgenerator.ui.dialog.upscale.UpscaleDialog
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response
import org.robolectric.RobolectricTestRunner

/** J8, J9: upscale and refine a generated result on the server. */
@RunWith(RobolectricTestRunner::class)
class UpscaleRefineTest {
    @get:Rule val app = AppRule()

    private fun openUpscale(preview: PreviewDiscoverFragment): UpscaleDialog {
        app.click(preview.binding.btnUpscale)
        app.waitFor { app.find<UpscaleDialog>()?.view != null }
        app.idle()
        return app.find<UpscaleDialog>()!!
    }

    @Test
    fun upscaleTo1080pShowsTheServersLargerImage() {
        val preview = app.generateAndCloseFeedback("a castle on a hill")
        val before = preview.previewBitmap!!
        val upscale = openUpscale(preview)
        app.click(upscale.binding.btn1080p)
        app.click(upscale.binding.btnUpscale)
        app.waitFor { preview.isModified }
        val after = preview.previewBitmap!!
        // For 1080p the short side must be 1080 and the ratio kept within 0.01: a 768 × 512
        // preview becomes 1620 × 1080.
        assertEquals(1080, minOf(after.width, after.height))
        assertEquals(before.width.toDouble() / before.height, after.width.toDouble() / after.height, 0.01)
    }

    /** A rotation while the sheet is open recreates the activity, and the fragment manager rebuilds the sheet. */
    @Test
    fun theActivityIsRecreatedWithTheUpscaleSheetOpen() {
        val preview = app.generateAndCloseFeedback("a castle on a hill")
        openUpscale(preview)
        // recreate runs the full destroy and create cycle; only Home being back in root_layout is
        // checked.
        app.controller!!.recreate()
        app.idle()
        assertTrue(app.activity.supportFragmentManager.findFragmentById(R.id.root_layout) is HomeFragment)
    }

    @Test
    fun twoKForAnUnpaidUserOpensTheSubscribeSheet() {
        val preview = app.generateAndCloseFeedback("a castle on a hill")
        val upscale = openUpscale(preview)
        assertNull(app.find<SubscribeFragment>())
        app.click(upscale.binding.btn2k)
        app.click(upscale.binding.btnUpscale)
        app.waitFor { app.find<SubscribeFragment>()?.dialog != null }
        // A 2k request from an unpaid user leaves the preview unchanged.
        assertFalse(preview.isModified)
    }

    @Test
    fun refineReturnsANewImageForThePrompt() {
        val preview = app.generateAndCloseFeedback("a castle on a hill")
        val before: Bitmap = preview.previewBitmap!!
        app.click(preview.binding.btnRefine)
        app.waitFor { app.find<RefineDialog>()?.view != null }
        val refine = app.find<RefineDialog>()!!
        refine.binding.inputText.setText("a castle at night")
        app.click(refine.binding.btnProcess)
        // Process only yields a thumbnail; the preview is replaced after Apply, so the isModified
        // wait follows that click.
        app.waitFor { preview.thumbnailBitmap != null }
        app.click(refine.binding.btnApply)
        app.waitFor { preview.isModified }
        val after = preview.previewBitmap!!
        // Both a new Bitmap object and different pixels are required.
        assertNotSame(before, after)
        assertFalse(before.sameAs(after))
        assertEquals("a castle at night", preview.binding.tvPreview.text.toString())
    }

    /** A worker host that answers the submit with 404 is looked up again, and the job is sent there. */
    @Test
    fun upscaleAfterA404LooksTheHostUpAgain() {
        val preview = app.generateAndCloseFeedback("a castle on a hill")
        val before = preview.previewBitmap!!
        // A null call and a 404 response stand for a failed submit to the given host; the request
        // asks for 1080p, so the image applied after the new lookup must have a short side of
        // 1080.
        RequestCallback(
            preview.getViewModel(), preview.resultData!!, GenerateData(prompt = "a castle on a hill", upscale = Resolution.R_1080P.value),
            app.activity, before, null, null, true, "https://gone.example/", 1
        ).onResponse(null, Response.error(404, "gone".toResponseBody()))
        app.waitFor { preview.isModified }
        assertEquals(1080, minOf(preview.previewBitmap!!.width, preview.previewBitmap!!.height))
    }
}
