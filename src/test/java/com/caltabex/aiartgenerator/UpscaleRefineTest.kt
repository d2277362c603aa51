package com.caltabex.aiartgenerator

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.caltabex.aiartgenerator.ui.advanced.advance_typing.AdvanceTypingFragment
import com.caltabex.aiartgenerator.ui.dialog.refine.RefineDialog
import com.caltabex.aiartgenerator.ui.dialog.upscale.UpscaleDialog
import com.caltabex.aiartgenerator.ui.generate.GenerateFragment
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment
import com.caltabex.feedbackpopup.FeedbackPopup
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** J8, J9: upscale and refine a generated result on the server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UpscaleRefineTest {
    @get:Rule val app = AppRule()

    private inline fun <reified T : Fragment> find(): T? = find(app.activity.supportFragmentManager, T::class.java)

    private fun <T : Fragment> find(fm: FragmentManager, type: Class<T>): T? {
        for (f in fm.fragments) {
            if (type.isInstance(f) && f.isAdded) return type.cast(f)
            if (f.isAdded) find(f.childFragmentManager, type)?.let { return it }
        }
        return null
    }

    /** A listed device generates [prompt] from the Generate tab; the preview shows the image. */
    private fun generate(prompt: String): PreviewDiscoverFragment {
        FirebaseFirestore.getInstance().collection("users").document(AppRule.DEVICE).set(mapOf("id" to AppRule.DEVICE))
        val activity = app.launch(onboardingFinished = true)
        app.waitFor { app.prefs().getInt("STATUS_ANDROID_ID", 0) == 1 && app.prefs().contains("CREDITS") }
        app.idle()
        find<SubscribeFragment>()?.dismiss()
        val home = activity.supportFragmentManager.findFragmentById(R.id.root_layout) as HomeFragment
        app.click(home.binding.btnTabGenerate)
        app.waitFor { find<GenerateFragment>()?.view != null }
        app.click(find<GenerateFragment>()!!.binding.edtGenerate)
        app.waitFor { find<AdvanceTypingFragment>()?.view != null }
        val typing = find<AdvanceTypingFragment>()!!
        typing.binding.edtGenerate.setText(prompt)
        app.click(typing.binding.btnGenerate)
        app.waitFor { find<PreviewDiscoverFragment>()?.view != null }
        val preview = find<PreviewDiscoverFragment>()!!
        app.waitFor { preview.binding.imgDiscover.drawable is BitmapDrawable }
        find<FeedbackPopup>()?.dismiss()
        app.idle(1000)
        find<FeedbackPopup>()?.dismiss()
        return preview
    }

    private fun openUpscale(preview: PreviewDiscoverFragment): UpscaleDialog {
        app.click(preview.binding.btnUpscale)
        app.waitFor { find<UpscaleDialog>()?.view != null }
        app.idle()
        return find<UpscaleDialog>()!!
    }

    @Test
    fun upscaleTo1080pShowsTheServersLargerImage() {
        val preview = generate("a castle on a hill")
        val before = preview.previewBitmap!!
        val upscale = openUpscale(preview)
        app.click(upscale.binding.btn1080p)
        app.click(upscale.binding.btnUpscale)
        app.waitFor { preview.isModified }
        val after = preview.previewBitmap!!
        assertEquals(1080, minOf(after.width, after.height))
        assertEquals(before.width.toDouble() / before.height, after.width.toDouble() / after.height, 0.01)
    }

    @Test
    fun twoKForAnUnpaidUserOpensTheSubscribeSheet() {
        val preview = generate("a castle on a hill")
        val upscale = openUpscale(preview)
        assertNull(find<SubscribeFragment>())
        app.click(upscale.binding.btn2k)
        app.click(upscale.binding.btnUpscale)
        app.waitFor { find<SubscribeFragment>()?.dialog != null }
        assertFalse(preview.isModified)
    }

    @Test
    fun refineReturnsANewImageForThePrompt() {
        val preview = generate("a castle on a hill")
        val before: Bitmap = preview.previewBitmap!!
        app.click(preview.binding.btnRefine)
        app.waitFor { find<RefineDialog>()?.view != null }
        val refine = find<RefineDialog>()!!
        refine.binding.inputText.setText("a castle at night")
        app.click(refine.binding.btnProcess)
        app.waitFor { preview.thumbnailBitmap != null }
        app.click(refine.binding.btnApply)
        app.waitFor { preview.isModified }
        val after = preview.previewBitmap!!
        assertNotSame(before, after)
        assertFalse(before.sameAs(after))
        assertEquals("a castle at night", preview.binding.tvPreview.text.toString())
    }
}
