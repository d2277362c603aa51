package com.caltabex.aiartgenerator

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import com.android.billingclient.api.BillingClient
import com.caltabex.aiartgenerator.billing.BillingClientLifecycle
import com.caltabex.aiartgenerator.model.GarveTixData
import com.caltabex.aiartgenerator.ui.dialog.unlock_ai_editor.UnlockBrareLorDialog
import com.caltabex.aiartgenerator.ui.ai_editor.BrareLorFragment
import com.caltabex.aiartgenerator.ui.ai_editor.replace.ReplacePromptFragment
import com.caltabex.aiartgenerator.ui.ai_editor_main.BrareLorMainFragment
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment
import java.io.File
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

    /**
     * Robolectric keeps androidx's AndroidViewModelFactory (a process-wide singleton) from the first
     * test, so later tests' view models would get that test's Application and its billing state,
     * while the editor reads this test's: each test starts with none.
     */
    /** A white 256x256 picture with a black 32x32 square in its middle, as the gallery hands it back. */
    private fun photo(): Uri {
        val file = File(app.context.cacheDir, "photo.png")
        val bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        for (x in 112 until 144) for (y in 112 until 144) bitmap.setPixel(x, y, Color.BLACK)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** An unpaid device subscribes on the AI Editor tab, uploads the photo and gets the editor. */
    private fun openEditor(): BrareLorFragment {
        val activity = app.launch(onboardingFinished = true)
        app.waitFor { app.prefs().getInt("STATUS_ANDROID_ID", 0) == 2 }
        app.idle()
        app.find<SubscribeFragment>()?.dismiss()
        val home = activity.supportFragmentManager.findFragmentById(R.id.root_layout) as HomeFragment
        app.click(home.binding.btnTabBrareLor)
        app.waitFor { app.find<BrareLorMainFragment>()?.view != null }
        val tab = app.find<BrareLorMainFragment>()!!
        assertEquals(View.GONE, tab.binding.rightPanel.visibility)
        app.click(tab.binding.leftPanel)
        app.waitFor { app.find<SubscribeFragment>()?.view != null }
        val sheet = app.find<SubscribeFragment>()!!
        BillingClient.setTestPurchase("com.caltabex.aiartgenerator.pros")
        app.click(sheet.binding.yearlyPrice)
        app.click(sheet.binding.buyButton)
        app.waitFor { !sheet.isAdded && tab.binding.rightPanel.visibility == View.VISIBLE }

        app.click(tab.binding.rightPanel)
        app.waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        // the user takes a moment to choose; meanwhile the store confirms the subscription
        app.waitFor { BillingClientLifecycle.instance!!.acknowledgeResult.value == true }
        app.idle(1000)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo()))
        app.waitFor { app.find<BrareLorFragment>()?.history?.size == 1 }
        val editor = app.find<BrareLorFragment>()!!
        app.idle()
        return editor
    }

    /** A finger stroke across the middle of the editor's canvas. */
    private fun brush(editor: BrareLorFragment) {
        val view = editor.binding.editorView
        assertTrue(view.width > 0 && view.height > 0)
        val cx = view.width / 2f
        val cy = view.height / 2f
        val t = SystemClock.uptimeMillis()
        fun event(action: Int, x: Float) = MotionEvent.obtain(t, t, action, x, cy, 0).also { view.dispatchTouchEvent(it); it.recycle() }
        event(MotionEvent.ACTION_DOWN, cx - 30f)
        for (x in -24..30 step 6) event(MotionEvent.ACTION_MOVE, cx + x)
        event(MotionEvent.ACTION_UP, cx + 30f)
        app.idle()
    }

    /** The picture the editor's canvas shows. */
    private fun shown(editor: BrareLorFragment): Bitmap = editor.binding.editorView.imageLayer.mBitmapResult!!

    private fun centre(bitmap: Bitmap) = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)

    private fun full(data: GarveTixData): Bitmap = BitmapFactory.decodeByteArray(data.byteArrayFull, 0, data.byteArrayFull!!.size)

    /** A finger drag on [bar] from its start to [fraction] of its width. */
    private fun drag(bar: View, fraction: Float) {
        assertTrue(bar.width > 0)
        val t = SystemClock.uptimeMillis()
        val y = bar.height / 2f
        fun event(action: Int, x: Float) = MotionEvent.obtain(t, t, action, x, y, 0).also { bar.dispatchTouchEvent(it); it.recycle() }
        event(MotionEvent.ACTION_DOWN, bar.paddingLeft.toFloat())
        event(MotionEvent.ACTION_MOVE, bar.width * fraction / 2)
        event(MotionEvent.ACTION_MOVE, bar.width * fraction)
        event(MotionEvent.ACTION_UP, bar.width * fraction)
        app.idle()
    }

    @Test
    fun eraseAndReplaceWorkOnTheBrushedAreaAndUndoGoesBack() {
        val editor = openEditor()
        assertTrue(Color.red(full(editor.lastResultData!!).getPixel(128, 128)) < 40)

        // erase: the black square under the stroke is filled from the white around it
        app.click(editor.binding.btnAiErase)
        brush(editor)
        app.click(editor.binding.btnApply)
        app.waitFor { editor.history.size == 2 }
        val erased = full(editor.lastResultData!!)
        assertEquals(256, erased.width)
        assertTrue(Color.red(erased.getPixel(128, 128)) > 200)
        assertTrue(Color.red(erased.getPixel(10, 10)) > 240)
        assertTrue(Color.red(centre(shown(editor))) > 200)

        // replace: the stroke asks for a prompt; the area takes the prompt's look, the rest stays
        app.click(editor.binding.btnAiReplace)
        brush(editor)
        app.click(editor.binding.btnApply)
        app.waitFor { app.find<ReplacePromptFragment>()?.view != null }
        val card = app.find<ReplacePromptFragment>()!!.binding.cardHolder
        card.edtReplacePrompt.setText("a red balloon")
        app.click(card.closeButton)
        app.waitFor { editor.history.size == 3 }
        assertEquals("a red balloon", editor.prompt)
        val replaced = full(editor.lastResultData!!)
        assertTrue(Color.red(replaced.getPixel(10, 10)) > 240)
        assertTrue(Math.abs(Color.blue(replaced.getPixel(128, 128)) - Color.blue(erased.getPixel(128, 128))) > 20 ||
            Math.abs(Color.green(replaced.getPixel(128, 128)) - Color.green(erased.getPixel(128, 128))) > 20)

        // undo: the erased image again
        app.click(editor.binding.btnUndo)
        assertEquals(1, editor.historyIndex)
        assertTrue(Color.red(centre(shown(editor))) > 200)
    }

    @Test
    fun expandThenUpscaleAndSaveToTheGallery() {
        val gallery = Robolectric.setupContentProvider(PreviewTest.Gallery::class.java, MediaStore.AUTHORITY)
        val editor = openEditor()

        // expand: zoom out the frame by a fifth; the photo sits in the middle of a larger canvas
        app.click(editor.binding.btnAiExpand)
        app.click(editor.binding.btnExpandZoom)
        drag(editor.binding.seekBar, 0.4f)
        assertTrue(editor.binding.sizeLabel.text.toString().toInt() > 0)
        app.click(editor.binding.btnApply)
        app.waitFor { editor.history.size == 2 }
        val expanded = full(editor.lastResultData!!)
        assertTrue(expanded.width > 256 && expanded.height > 256)
        assertTrue(Color.red(centre(expanded)) < 40)
        assertEquals(expanded.width, shown(editor).width)

        // upscale: the same picture at 4k (2160 px short side)
        app.click(editor.binding.btnAiUpscale)
        app.click(editor.binding.btnApply)
        app.waitFor { editor.history.size == 3 }
        val upscaled = full(editor.lastResultData!!)
        assertEquals(2160, minOf(upscaled.width, upscaled.height))
        assertEquals(expanded.width.toDouble() / expanded.height, upscaled.width.toDouble() / upscaled.height, 0.02)
        assertEquals(2160, minOf(shown(editor).width, shown(editor).height))

        // save: the gallery holds it
        app.click(editor.binding.btnSave)
        app.waitFor { gallery.rows.isNotEmpty() && !editor.isSaving }
        assertEquals("DCIM/AI Art/", gallery.rows[0].getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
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
        app.waitFor { app.find<UnlockBrareLorDialog>()?.dialog?.isShowing == true }
        assertEquals(null, editor.currentEditorMode)
        // unlock opens the subscribe sheet
        app.click(app.find<UnlockBrareLorDialog>()!!.requireView().findViewById<View>(R.id.btn_unlock_editor)!!)
        app.waitFor { app.find<SubscribeFragment>()?.view != null }
    }
}
