/*
 * Runs the AI editor end to end under Robolectric. An unsubscribed device buys the yearly plan on
 * the AI Editor tab, picks a 256x256 test photo and lands in the editor with one history entry.
 * Tests then brush over coloured squares with synthetic touches and apply erase, replace, expand
 * and upscale. Each result is judged by sampling the decoded full-size bytes and the canvas bitmap
 * with a loose colour match. Undo, saving into a registered gallery provider, and the lock that
 * returns once the subscription disappears are checked too.
 */
package com.caltabex.aiartgenerator

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import com.android.billingclient.api.BillingClient
import com.caltabex.aiartgenerator.billing.BillingClientLifecycle
import com.caltabex.aiartgenerator.model.ResultEditorData
import com.caltabex.aiartgenerator.ui.dialog.unlock_ai_editor.UnlockAiEditorDialog
import com.caltabex.aiartgenerator.ui.ai_editor.AiEditorFragment
import com.caltabex.aiartgenerator.ui.ai_editor.replace.ReplacePromptFragment
import com.caltabex.aiartgenerator.ui.ai_editor_main.AiEditorMainFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf

/** J14: the AI editor's tools on a picked photo, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class AiEditorTest {
    @get:Rule val app = AppRule()

    /** A white 256x256 picture with a red square near its top left and a green one near its bottom right. */
    private fun photo(): Uri {
        // Red covers 40..87 and green 168..215 on both axes, far from the corner point (250, 5)
        // that later checks expect to stay white.
        val bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        for (x in 0 until 48) for (y in 0 until 48) {
            bitmap.setPixel(RED_AT + x, RED_AT + y, Color.RED)
            bitmap.setPixel(GREEN_AT + x, GREEN_AT + y, Color.GREEN)
        }
        return app.galleryPhoto(bitmap)
    }

    /** An unpaid device subscribes on the AI Editor tab, uploads the photo and gets the editor. */
    private fun openEditor(): AiEditorFragment {
        // The device starts unlisted, and the upload panel stays hidden until a purchase goes
        // through.
        val home = app.launchHome(listed = false)
        val activity = app.activity
        app.click(home.binding.btnTabAiEditor)
        app.waitFor { app.find<AiEditorMainFragment>()?.view != null }
        val tab = app.find<AiEditorMainFragment>()!!
        assertEquals(View.GONE, tab.binding.rightPanel.visibility)
        app.click(tab.binding.leftPanel)
        app.waitFor { app.find<SubscribeFragment>()?.view != null }
        val sheet = app.find<SubscribeFragment>()!!
        // Sets the product id that the next purchase through the test billing client reports.
        BillingClient.setTestPurchase("com.caltabex.aiartgenerator.pros")
        app.click(sheet.binding.yearlyPrice)
        app.click(sheet.binding.buyButton)
        // The test waits until the sheet has gone and the upload panel is visible, the sign that
        // the purchase reached the tab.
        app.waitFor { !sheet.isAdded && tab.binding.rightPanel.visibility == View.VISIBLE }

        app.click(tab.binding.rightPanel)
        // The picker starts asynchronously, so the test waits for it before taking it.
        app.waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        // the user takes a moment to choose; meanwhile the store confirms the subscription
        app.waitFor { BillingClientLifecycle.instance!!.acknowledgeResult.value == true }
        app.idle(1000)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo()))
        // The one history entry is the picked photo itself, and each applied edit appends another.
        app.waitFor { app.find<AiEditorFragment>()?.history?.size == 1 }
        val editor = app.find<AiEditorFragment>()!!
        app.idle()
        return editor
    }

    /**
     * Sums the absolute red, green and blue differences and ignores alpha; a sum under 90 counts
     * as the same colour. For example, (250, 20, 20) against pure red sums to 45.
     */
    private fun near(pixel: Int, color: Int) = Math.abs(Color.red(pixel) - Color.red(color)) +
        Math.abs(Color.green(pixel) - Color.green(color)) + Math.abs(Color.blue(pixel) - Color.blue(color)) < 90

    /** A finger zigzag over where [color] is drawn on the editor's canvas, as a user brushes over a shape. */
    private fun brushOver(editor: AiEditorFragment, color: Int) {
        val view = editor.binding.editorView
        // The image layer is drawn at view size, so the box is in the view's touch coordinates
        // rather than in photo pixels.
        val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.imageLayer.draw(Canvas(screen))
        // The box starts empty (left beyond right), so the first matching pixel's 1x1 rect
        // replaces it and later ones only grow it.
        val box = RectF(Float.MAX_VALUE, Float.MAX_VALUE, 0f, 0f)
        for (x in 0 until screen.width) for (y in 0 until screen.height)
            if (near(screen.getPixel(x, y), color)) box.union(RectF(x.toFloat(), y.toFloat(), x + 1f, y + 1f))
        // Makes sure the shape was actually found on screen before brushing.
        assertTrue(box.width() > 10 && box.height() > 10)
        val t = SystemClock.uptimeMillis()
        // Every event shares one timestamp, and each is dispatched straight to the editor view and
        // then recycled.
        fun event(action: Int, x: Float, y: Float) = MotionEvent.obtain(t, t, action, x, y, 0).also { view.dispatchTouchEvent(it); it.recycle() }
        event(MotionEvent.ACTION_DOWN, box.left, box.top)
        var y = box.top
        // Rows 6 px apart, each swept left then right, cover the whole box, and the final up lands
        // on its bottom-right corner.
        while (y <= box.bottom) {
            event(MotionEvent.ACTION_MOVE, box.left, y)
            event(MotionEvent.ACTION_MOVE, box.right, y)
            y += 6f
        }
        event(MotionEvent.ACTION_UP, box.right, box.bottom)
        app.idle()
    }

    /** The share of the 48x48 square at ([at], [at]) of the photo that still is [color] in [bitmap]. */
    private fun share(bitmap: Bitmap, color: Int, at: Int): Double {
        // k maps photo coordinates into a bitmap of another size. For a 2160-wide bitmap, k is
        // 8.4375, so photo x 40 samples x 337.
        val k = bitmap.width / 256.0
        var n = 0
        // Samples the 48x48 square once per photo pixel, 2304 samples in all, and returns the
        // matching fraction.
        for (x in 0 until 48) for (y in 0 until 48) if (near(bitmap.getPixel(((at + x) * k).toInt(), ((at + y) * k).toInt()), color)) n++
        return n / (48.0 * 48)
    }

    /** The picture the editor's canvas shows. */
    private fun shown(editor: AiEditorFragment): Bitmap = editor.binding.editorView.imageLayer.mBitmapResult!!

    private companion object { const val RED_AT = 40; const val GREEN_AT = 168 }

    /**
     * Decodes the full-resolution bytes of a result entry into a bitmap.
     */
    private fun full(data: ResultEditorData): Bitmap = BitmapFactory.decodeByteArray(data.byteArrayFull, 0, data.byteArrayFull!!.size)

    /** A finger drag on [bar] from its start to [fraction] of its width. */
    private fun drag(bar: View, fraction: Float) {
        assertTrue(bar.width > 0)
        val t = SystemClock.uptimeMillis()
        val y = bar.height / 2f
        fun event(action: Int, x: Float) = MotionEvent.obtain(t, t, action, x, y, 0).also { bar.dispatchTouchEvent(it); it.recycle() }
        // The drag starts at the left padding, moves halfway, then reaches the target fraction and
        // lifts there.
        event(MotionEvent.ACTION_DOWN, bar.paddingLeft.toFloat())
        event(MotionEvent.ACTION_MOVE, bar.width * fraction / 2)
        event(MotionEvent.ACTION_MOVE, bar.width * fraction)
        event(MotionEvent.ACTION_UP, bar.width * fraction)
        app.idle()
    }

    @Test
    fun eraseAndReplaceWorkOnTheBrushedShapeAndUndoGoesBack() {
        val editor = openEditor()
        // Before any edit, the first entry still holds the red square.
        assertTrue(share(full(editor.lastResultData!!), Color.RED, RED_AT) > 0.9)

        // erase: brushing over the red square as drawn fills it from the white around it; the green one stays
        app.click(editor.binding.btnAiErase)
        brushOver(editor, Color.RED)
        app.click(editor.binding.btnApply)
        app.waitFor { editor.history.size == 2 }
        val erased = full(editor.lastResultData!!)
        // Erase keeps the 256 px photo size.
        assertEquals(256, erased.width)
        assertTrue(share(erased, Color.RED, RED_AT) < 0.02)
        assertTrue(share(erased, Color.GREEN, GREEN_AT) > 0.9)
        // (250, 5) lies in white background far from both squares, so a red channel above 240
        // shows the background untouched.
        assertTrue(Color.red(erased.getPixel(250, 5)) > 240)
        assertTrue(share(shown(editor), Color.RED, RED_AT) < 0.02)

        // replace: brushing over the green square asks for a prompt; the square takes the prompt's look, the rest stays
        app.click(editor.binding.btnAiReplace)
        brushOver(editor, Color.GREEN)
        app.click(editor.binding.btnApply)
        // Replace needs a prompt, so apply opens the prompt sheet instead of changing the image
        // directly.
        app.waitFor { app.find<ReplacePromptFragment>()?.view != null }
        val card = app.find<ReplacePromptFragment>()!!.binding.cardHolder
        card.edtReplacePrompt.setText("a bright yellow sunflower")
        // Closing the card submits the typed prompt, and the replaced image becomes the third
        // entry.
        app.click(card.closeButton)
        app.waitFor { editor.history.size == 3 }
        assertEquals("a bright yellow sunflower", editor.prompt)
        val replaced = full(editor.lastResultData!!)
        assertTrue(share(replaced, Color.GREEN, GREEN_AT) < 0.02)
        assertTrue(Color.red(replaced.getPixel(250, 5)) > 240)
        // The centre of the erased red square, (64, 64), matches the previous entry, so replace
        // touched only the brushed area.
        assertTrue(near(replaced.getPixel(RED_AT + 24, RED_AT + 24), erased.getPixel(RED_AT + 24, RED_AT + 24)))

        // undo: the erased image again, with its green square
        app.click(editor.binding.btnUndo)
        // historyIndex is zero-based, so 1 is the erased entry, which is shown again on the
        // canvas.
        assertEquals(1, editor.historyIndex)
        assertTrue(share(shown(editor), Color.GREEN, GREEN_AT) > 0.9)
    }

    @Test
    fun expandThenUpscaleAndSaveToTheGallery() {
        // Registers PreviewTest's gallery provider under the MediaStore authority, so a save lands
        // in its rows.
        val gallery = Robolectric.setupContentProvider(PreviewTest.Gallery::class.java, MediaStore.AUTHORITY)
        val editor = openEditor()

        // expand: zoom out the frame by a fifth; the photo sits in the middle of a larger canvas
        app.click(editor.binding.btnAiExpand)
        app.click(editor.binding.btnExpandZoom)
        // A drag to 40% of the seek bar sets the zoom, after which the size label must show a
        // positive number.
        drag(editor.binding.seekBar, 0.4f)
        assertTrue(editor.binding.sizeLabel.text.toString().toInt() > 0)
        app.click(editor.binding.btnApply)
        app.waitFor { editor.history.size == 2 }
        val expanded = full(editor.lastResultData!!)
        assertTrue(expanded.width > 256 && expanded.height > 256)
        val middle = RED_AT + 24
        // The photo must be centred. For a 320 px wide result, the red centre is read at 32 + 64 =
        // 96.
        assertTrue(near(expanded.getPixel((expanded.width - 256) / 2 + middle, (expanded.height - 256) / 2 + middle), Color.RED))
        assertEquals(expanded.width, shown(editor).width)

        // upscale: the same picture at 4k (2160 px short side)
        app.click(editor.binding.btnAiUpscale)
        app.click(editor.binding.btnApply)
        app.waitFor { editor.history.size == 3 }
        val upscaled = full(editor.lastResultData!!)
        // Upscale brings the short side to 2160 and keeps the expanded ratio within 0.02.
        assertEquals(2160, minOf(upscaled.width, upscaled.height))
        assertEquals(expanded.width.toDouble() / expanded.height, upscaled.width.toDouble() / upscaled.height, 0.02)
        assertEquals(2160, minOf(shown(editor).width, shown(editor).height))

        // save: the gallery holds it
        app.click(editor.binding.btnSave)
        // isSaving must also be false, so the checks that follow run after the save has finished.
        app.waitFor { gallery.rows.isNotEmpty() && !editor.isSaving }
        assertEquals("DCIM/AI Art/", gallery.rows[0].getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        // The file behind gallery row 1 under the external images Uri is decoded, to compare its
        // width with the upscaled one.
        val saved = BitmapFactory.decodeFile(PreviewTest.Gallery.file(app.context, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")).path)
        assertEquals(upscaled.width, saved.width)
        assertEquals(app.context.getString(R.string.message_save_image_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aToolLockedOnceTheSubscriptionEndsOffersTheUnlockSheet() {
        val editor = openEditor()
        assertEquals(View.GONE, editor.binding.icLockErase.visibility)
        // the store no longer has the subscription, and the app asks it again
        BillingClient.resetForTests()
        BillingClientLifecycle.instance!!.queryOneTimeProductPurchases()
        BillingClientLifecycle.instance!!.queryPurchases()
        app.waitFor { editor.binding.icLockErase.visibility == View.VISIBLE }
        app.click(editor.binding.btnAiErase)
        app.waitFor { app.find<UnlockAiEditorDialog>()?.dialog?.isShowing == true }
        // A locked tool shows the unlock dialog and leaves no editor mode selected.
        assertEquals(null, editor.currentEditorMode)
        // unlock opens the subscribe sheet
        app.click(app.find<UnlockAiEditorDialog>()!!.requireView().findViewById<View>(R.id.btn_unlock_editor)!!)
        app.waitFor { app.find<SubscribeFragment>()?.view != null }
    }
}
