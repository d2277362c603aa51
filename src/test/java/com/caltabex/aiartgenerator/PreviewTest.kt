/*
 * Tests the result preview of a generated image: saving it into the gallery, copying the prompt,
 * generating again, deleting and reporting from the result strip, finishing to Home, and
 * discarding an upscaled result. Gallery is a content provider registered under the MediaStore
 * authority. The app's MediaStore inserts and file writes therefore land in its rows list and in
 * cache files the test can read back. Two AppRule extensions drive a listed device from Home
 * through the Generate tab to a shown image. One of them also closes the feedback popup that may
 * appear shortly after.
 */
package com.caltabex.aiartgenerator

import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.widget.PopupWindow
import com.caltabex.aiartgenerator.ui.advanced.advance_typing.AdvanceTypingFragment
import com.caltabex.aiartgenerator.ui.dialog.ConfirmSaveDialog
import com.caltabex.aiartgenerator.ui.dialog.flag.FlagDialogFragment
import com.caltabex.aiartgenerator.ui.dialog.upscale.UpscaleDialog
import androidx.appcompat.app.AlertDialog
import com.caltabex.aiartgenerator.ui.generate.GenerateFragment
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.caltabex.feedbackpopup.FeedbackPopup
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J7: the actions of the result preview on a generated image. */
@RunWith(RobolectricTestRunner::class)
class PreviewTest {
    @get:Rule val app = AppRule()

    /** The device's gallery: MediaStore's images table, rows and files. */
    class Gallery : ContentProvider() {
        // Each insert appends a copy of its values; a row's index plus one serves as its id, both
        // in the uri insert returns and in query.
        val rows = mutableListOf<ContentValues>()
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/png"
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            rows += ContentValues(values)
            // For example, the first insert returns the table uri ending in 1, whose last segment
            // maps to the cache file gallery-1.
            return Uri.withAppendedPath(uri, rows.size.toString())
        }
        // Projection, selection and sort order are ignored: every row is returned with the same
        // three columns, in insert order.
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
            val columns = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.RELATIVE_PATH)
            return MatrixCursor(columns).apply {
                rows.forEachIndexed { i, r -> addRow(arrayOf(i + 1, r.getAsString(columns[1]), r.getAsString(columns[2]))) }
            }
        }
        // The uri's cache file is opened in the requested mode; mode strings such as w or rw
        // include create, so the app's first write makes the file that Gallery.file later finds.
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file(context!!, uri), ParcelFileDescriptor.parseMode(mode))
        // Updates and deletes change nothing and report zero rows.
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0

        companion object {
            /**
             * The one mapping from uri to cache file, shared by openFile and by the test's decode,
             * so both name the same file.
             */
            fun file(context: Context, uri: Uri) = File(context.cacheDir, "gallery-" + uri.lastPathSegment)
        }
    }

    @Test
    fun generatedResultIsSavedCopiedDeletedAndReported() {
        val gallery = Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        val preview = app.generateListed("a red fox in the snow")
        // the first result asks for feedback (once); the user closes it and goes on
        app.waitFor { app.find<FeedbackPopup>()?.dialog != null }
        // IS_SHOW_RATING is already false once the popup has shown, so it is asked only once.
        assertFalse(app.activity.getPreferences(0).getBoolean("IS_SHOW_RATING", true))
        app.find<FeedbackPopup>()!!.dismiss()
        // A second of looper time lets the dismissal finish before the next click.
        app.idle(1000)

        // save: the gallery holds the image
        app.click(preview.binding.btnSaveImage)
        // Waits for a stored row and for the export to end, so the file is completely written
        // before it is decoded.
        app.waitFor { gallery.rows.isNotEmpty() && !preview.isExporting }
        val cursor = app.context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!
        assertEquals(1, cursor.count)
        cursor.moveToFirst()
        assertEquals("image/png", cursor.getString(1))
        assertEquals("DCIM/AI Art", cursor.getString(2))
        // The first row's id is 1, so its file is gallery-1; decoding it to a non-null bitmap
        // shows that real image bytes were written.
        val saved = BitmapFactory.decodeFile(Gallery.file(app.context, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")).path)
        assertNotNull(saved)

        // copy: a touch on the prompt opens the copy popup, which closes by itself after 3 s;
        // its button fills the clipboard
        val down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        preview.binding.tvPreview.dispatchTouchEvent(down)
        // latestPopupWindow is the most recent popup shown in the application.
        val copyPopup = shadowOf(app.activity.application).latestPopupWindow
        assertTrue(copyPopup.isShowing)
        // 3100 ms of looper time passes the popup's 3 s auto-close.
        app.idle(3100)
        assertFalse(copyPopup.isShowing)
        // Touching again shows the same popup instance, whose copy button is then used.
        preview.binding.tvPreview.dispatchTouchEvent(down)
        app.click(copyPopup.contentView.findViewById<android.view.View>(R.id.btn_copy)!!)
        val clipboard = app.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("a red fox in the snow", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // generate again: a second result joins the strip
        app.click(preview.binding.btnGenerateAgain)
        // Both conditions are needed because the strip list can grow before the new image is
        // drawn.
        app.waitFor { preview.historyList.size == 2 && preview.binding.imgDiscover.drawable is BitmapDrawable }
        app.idle(1000)
        val strip = preview.binding.rycHistoryGenerate
        // The strip is measured and laid out by hand at 1000 by 300 so its view holders exist for
        // lookup by adapter position.
        strip.measure(0, 0); strip.layout(0, 0, 1000, 300)
        // The selected entry is searched for rather than assumed to be the newest.
        val selected = preview.historyList.indexOfFirst { it.isSelected }
        // a tap on the selected result offers delete and report
        app.click(strip.findViewHolderForAdapterPosition(selected)!!.itemView)
        val stripPopup: PopupWindow = shadowOf(app.activity.application).latestPopupWindow
        // Captured before deleting, because resultData then switches to the remaining result.
        val deleted = preview.resultData!!
        app.click(stripPopup.contentView.findViewById<android.view.View>(R.id.btn_delete)!!)
        app.waitFor { preview.historyList.size == 1 }
        assertEquals(listOf(preview.resultData!!.id), preview.historyList.map { it.id })
        // The deleted result's file, named after its id inside its parent id's directory, must go
        // away.
        app.waitFor { !File(app.context.getDir(deleted.parentId, Context.MODE_PRIVATE), deleted.id + ".png").exists() }

        // report: the lone result offers only report, which opens the flag dialog
        strip.measure(0, 0); strip.layout(0, 0, 1000, 300)
        app.click(strip.findViewHolderForAdapterPosition(0)!!.itemView)
        // With a single result left, its popup is used for report.
        app.click(shadowOf(app.activity.application).latestPopupWindow.contentView.findViewById<android.view.View>(R.id.btn_report)!!)
        app.waitFor { app.find<FlagDialogFragment>()?.dialog != null }
        val flag = app.find<FlagDialogFragment>()!!
        app.click(flag.binding.btnViolence)
        assertEquals(android.view.View.VISIBLE, flag.binding.layoutThankYou.visibility)
        app.click(flag.binding.btnOk)
        assertNull(app.find<FlagDialogFragment>())

        // done: the strip goes to Your Arts and Home comes back
        app.click(preview.binding.btnDone)
        app.waitFor { app.activity.supportFragmentManager.findFragmentById(R.id.root_layout) is HomeFragment }
        // SAVE_PHOTO is true once Done has returned to Home.
        assertTrue(app.activity.getPreferences(0).getBoolean("SAVE_PHOTO", false))
    }

    @Test
    fun doneOnAChangedResultAsksAndDiscardDeletesTheStrip() {
        val preview = app.generateListed("a castle on a hill")
        app.find<FeedbackPopup>()?.dismiss()
        app.idle(1000)
        val result = preview.resultData!!
        // upscale to 1080p on the server changes the shown image
        app.click(preview.binding.btnUpscale)
        app.waitFor { app.find<UpscaleDialog>()?.view != null }
        val upscale = app.find<UpscaleDialog>()!!
        app.click(upscale.binding.btn1080p)
        app.click(upscale.binding.btnUpscale)
        // isModified becomes true once the upscaled image replaces the shown one.
        app.waitFor { preview.isModified }
        app.idle(1000)

        app.click(preview.binding.btnDone)
        app.waitFor { app.find<ConfirmSaveDialog>()?.dialog != null }
        val dialog = app.find<ConfirmSaveDialog>()!!.dialog as AlertDialog
        // The negative button discards the changed result.
        app.click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE))
        app.waitFor { app.activity.supportFragmentManager.findFragmentById(R.id.root_layout) is HomeFragment }
        // getDir names its directories with an app_ prefix next to filesDir, so app_ plus parentId
        // is the result group's folder; discarding removes it entirely.
        assertFalse(File(app.context.filesDir.parentFile, "app_" + result.parentId).exists())
    }
}

/** A listed device generates [prompt] from the Generate tab; the preview shows the image. */
internal fun AppRule.generateListed(prompt: String): PreviewDiscoverFragment {
    val home = launchHome(listed = true)
    click(home.binding.btnTabGenerate)
    waitFor { find<GenerateFragment>()?.view != null }
    click(find<GenerateFragment>()!!.binding.edtGenerate)
    waitFor { find<AdvanceTypingFragment>()?.view != null }
    val typing = find<AdvanceTypingFragment>()!!
    typing.binding.edtGenerate.setText(prompt)
    click(typing.binding.btnGenerate)
    // The preview fragment appears before its image, so the next wait holds until a decoded bitmap
    // is drawn.
    waitFor { find<PreviewDiscoverFragment>()?.view != null }
    val preview = find<PreviewDiscoverFragment>()!!
    waitFor { preview.binding.imgDiscover.drawable is BitmapDrawable }
    return preview
}

/** [generateListed], with the first result's feedback popup closed (it may come a moment later). */
internal fun AppRule.generateAndCloseFeedback(prompt: String): PreviewDiscoverFragment {
    val preview = generateListed(prompt)
    // The popup can appear after the image: it is dismissed, the looper is idled for a second, and
    // it is dismissed again if it arrived in between.
    find<FeedbackPopup>()?.dismiss()
    idle(1000)
    find<FeedbackPopup>()?.dismiss()
    return preview
}
