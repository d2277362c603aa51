/*
 * Exercises the image editor opened from a generated preview. Strokes are synthesized as
 * MotionEvents in screen coordinates, found by mapping the editor's expand rectangle through its
 * frame matrix. Results are judged by comparing bitmaps region by region. The editor's history
 * list reaches 2 once an edit is recorded, and each test waits for that before comparing. diff
 * averages the per-channel difference over a sampled band, and expect turns that average into a
 * threshold check. Apply hands the edited bitmap back to the stored preview, which must then
 * report itself modified.
 */
package com.caltabex.aiartgenerator

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.os.SystemClock
import android.view.MotionEvent
import com.caltabex.aiartgenerator.model.bitmap
import com.caltabex.aiartgenerator.ui.edit_image.EditImageFragment
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import okhttp3.MultipartBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

/** J10: edit a generated result (erase, replace, expand, undo/redo) and apply it to the preview. */
@RunWith(RobolectricTestRunner::class)
class EditImageTest {
    @get:Rule val app = AppRule()

    private lateinit var preview: PreviewDiscoverFragment

    /** A generated preview, its edit button tapped: the editor with the preview's image. */
    private fun openEditor(): EditImageFragment {
        // The preview is kept in a field so tests can inspect it after the editor has closed.
        preview = app.generateAndCloseFeedback("a lighthouse by the sea")
        app.click(preview.binding.btnEditImage)
        app.waitFor { app.find<EditImageFragment>()?.view != null }
        app.idle()
        val editor = app.find<EditImageFragment>()!!
        // Touch coordinates come from the laid-out editor. A zero size would put every stroke at
        // the origin.
        assertTrue(editor.binding.editorLayout.width > 0 && editor.binding.editorLayout.height > 0)
        return editor
    }

    /** Where the editor shows the image on screen. */
    private fun onScreen(editor: EditImageFragment): RectF {
        val layout = editor.binding.editorLayout
        // rectExpand is copied before mapping because mapRect overwrites its argument in place.
        // The result is where the image sits in the view's coordinates.
        return RectF(layout.rectExpand).also { layout.expandFrameView.rectMatrix.mapRect(it) }
    }

    /** A one-finger stroke across the shown image at [y] (a fraction of its height), as a user brushes, ended by [end]. */
    private fun brush(editor: EditImageFragment, y: Float = 0.5f, end: Int = MotionEvent.ACTION_UP) {
        val image = onScreen(editor)
        // All events share one downTime so the view treats them as a single gesture.
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, fraction: Float) {
            val e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, image.left + image.width() * fraction, image.top + image.height() * y, 0)
            editor.binding.editorLayout.dispatchTouchEvent(e)
            e.recycle()
        }
        // The stroke runs from 38% to 62% of the width at height fraction y. It is one down event,
        // twelve moves 2% apart (0.40 up to 0.62), then the end event at 0.62.
        send(MotionEvent.ACTION_DOWN, 0.38f)
        for (i in 1..12) send(MotionEvent.ACTION_MOVE, 0.38f + i * 0.02f)
        send(end, 0.62f)
        // Lets queued drawing and posted work finish before the caller reads the result.
        app.idle()
    }

    private fun shown(editor: EditImageFragment): Bitmap = editor.binding.editorLayout.resultEditorData!!.bitmap()!!

    /** Mean difference of the colour channels of [a] and [b] in [x0,x1) x [y0,y1) (fractions of the size). */
    private fun diff(a: Bitmap, b: Bitmap, x0: Double, x1: Double, y0: Double, y1: Double): Double {
        var sum = 0L
        var n = 0
        // Only every second row and column is sampled, and n counts three channels per sample, so
        // the result lies between 0 and 255. For example, x0=0.45 and x1=0.55 on a 100-pixel width
        // visit x = 45, 47, …, 53. An empty band leaves n at 0 and gives NaN, which fails both
        // comparisons in expect.
        for (y in (a.height * y0).toInt() until (a.height * y1).toInt() step 2)
            for (x in (a.width * x0).toInt() until (a.width * x1).toInt() step 2) {
                val p = a.getPixel(x, y)
                val q = b.getPixel(x, y)
                sum += abs(Color.red(p) - Color.red(q)) + abs(Color.green(p) - Color.green(q)) + abs(Color.blue(p) - Color.blue(q))
                n += 3
            }
        return sum.toDouble() / n
    }

    /** Asserts that [value] (a [diff]) is below or above [limit], naming it when not. */
    private fun expect(value: Double, op: String, limit: Double) =
        assertTrue("diff $value, wanted $op $limit", if (op == "<") value < limit else value > limit)

    @Test
    fun eraseChangesOnlyTheBrushedAreaAndUndoRedoAndApplyWork() {
        val editor = openEditor()
        val before = shown(editor)
        app.click(editor.binding.btnToolRemove)
        brush(editor)
        // Tapping panelA starts the erase of the brushed area. History reaching 2 shows that the
        // edit was recorded.
        app.click(editor.binding.panelA)
        app.waitFor { editor.history.size == 2 }
        val after = shown(editor)
        assertEquals(before.width, after.width)
        // the stroke ran across the middle: its band was filled anew, the rest stayed as it was
        expect(diff(before, after, 0.45, 0.55, 0.48, 0.52), ">", 2.0)
        expect(diff(before, after, 0.0, 1.0, 0.0, 0.3), "<", 0.5)
        expect(diff(before, after, 0.0, 1.0, 0.7, 1.0), "<", 0.5)

        // Undo and redo take effect at once: the shown bitmap is compared right after each click,
        // with no waiting.
        app.click(editor.binding.btnUndo)
        expect(diff(before, shown(editor), 0.45, 0.55, 0.48, 0.52), "<", 0.5)
        app.click(editor.binding.btnRedo)
        expect(diff(after, shown(editor), 0.45, 0.55, 0.48, 0.52), "<", 0.5)

        app.click(editor.binding.btnApply)
        // Applying both closes the editor and marks the preview modified, so the test polls for
        // both.
        app.waitFor { preview.isModified && app.find<EditImageFragment>() == null }
        expect(diff(after, preview.previewBitmap!!, 0.45, 0.55, 0.48, 0.52), "<", 0.5)
    }

    @Test
    fun aStrokeTheSystemCancelsLeavesNoMark() {
        val editor = openEditor()
        app.click(editor.binding.btnToolRemove)
        // A stroke at 20% height that ends in ACTION_CANCEL, followed by a normal stroke at 50%.
        brush(editor, y = 0.2f, end = MotionEvent.ACTION_CANCEL)
        brush(editor)
        // the mask holds the middle stroke alone, not the cancelled one above it
        val mask = editor.binding.editorLayout.maskDrawView
        // The mask path's top edge lies below 40% of the mask's height, so nothing of the
        // cancelled stroke at 20% remains.
        assertTrue(mask.rectPath.toString(), mask.rectPath.top > mask.mBitmapResult!!.height * 0.4f)
    }

    @Test
    fun replaceSendsThePromptAndChangesTheBrushedArea() {
        val editor = openEditor()
        val before = shown(editor)
        app.click(editor.binding.btnToolReplace)
        brush(editor)
        app.click(editor.binding.panelB)
        // The prompt is typed into the tab holder, and closing the holder sends the replace
        // request.
        editor.binding.tabHolder.edtReplacePrompt.setText("a red boat")
        app.click(editor.binding.tabHolder.closeButton)
        app.waitFor { editor.history.size == 2 }
        // Reads the request that the OkHttp Call was built with, without sending it again.
        val sent = editor.mViewModel.requestCall!!.request()
        assertTrue(sent.url.encodedPath.endsWith("/replace"))
        // Each multipart body is copied into a Buffer. Parts under 1000 bytes are taken as text,
        // which leaves the image parts out, and one of them must carry the prompt as JSON.
        val json = (sent.body as MultipartBody).parts.map { part -> Buffer().also { part.body.writeTo(it) } }
            .filter { part -> part.size < 1000 }.map { it.readUtf8() }
        assertTrue(json.toString(), json.any { it.contains("\"prompt\":\"a red boat\"") })
        // A replaced area must differ by more than 5, against 2 for an erase, while the top 30%
        // stays unchanged.
        expect(diff(before, shown(editor), 0.45, 0.55, 0.48, 0.52), ">", 5.0)
        expect(diff(before, shown(editor), 0.0, 1.0, 0.0, 0.3), "<", 0.5)
    }

    @Test
    fun expandByDraggingAnEdgeReturnsALargerFilledImageToThePreview() {
        val editor = openEditor()
        val before = shown(editor)
        app.click(editor.binding.btnToolExpand)
        // the right edge's handle, dragged far out: the frame stops at +25 %
        val layout = editor.binding.editorLayout
        val frame = onScreen(editor)
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to frame.right + 5, MotionEvent.ACTION_MOVE to frame.right + 100,
                MotionEvent.ACTION_MOVE to frame.right + 300, MotionEvent.ACTION_UP to frame.right + 300)) {
            val e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, frame.centerY(), 0)
            layout.dispatchTouchEvent(e)
            e.recycle()
        }
        // Tapping constraintSeven commits the expansion, after which the test waits for history to
        // reach 2.
        app.click(editor.binding.constraintSeven)
        app.waitFor { editor.history.size == 2 }
        val after = shown(editor)
        // The width grows by a quarter within 2 px (e.g. 800 → 1000), and the height stays the
        // same.
        assertEquals(before.width * 1.25, after.width.toDouble(), 2.0)
        assertEquals(before.height, after.height)
        // the new band is filled from the image's edge, not left blank
        val white = Bitmap.createBitmap(after.width, after.height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        expect(diff(after, white, 0.9, 1.0, 0.0, 1.0), ">", 10.0)
        app.click(editor.binding.btnApply)
        app.waitFor { preview.isModified }
        // The preview receives the widened bitmap.
        assertEquals(after.width, preview.previewBitmap!!.width)
    }
}
