/*
 * Drives the Advanced screen under Robolectric from a listed device's Generate tab and checks what
 * a generation sends and what the preview shows. Each test types a prompt, opens Advanced, sets
 * options by tapping the real views and presses Continue. It then reads the GenerateData that
 * ResultFragment received and the bitmap the preview displays. The ratio choice goes through the
 * popup's RecyclerView, which the test lays out itself.
 */
package com.caltabex.aiartgenerator

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.caltabex.aiartgenerator.ui.advanced.AdvancedFragment
import com.caltabex.aiartgenerator.ui.generate.GenerateFragment
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J6: the Advanced screen opened from the Generate tab: negative prompt, seed, ratio, image to image. */
@RunWith(RobolectricTestRunner::class)
class AdvancedTest {
    /**
     * Gives each test fresh Firebase, billing and database state plus a launched MainActivity.
     */
    @get:Rule val app = AppRule()

    /** A listed device's Generate tab with [prompt] in its box, then the Advanced button. */
    private fun openAdvanced(prompt: String): AdvancedFragment {
        val home = app.launchHome(listed = true)
        home.binding.btnTabGenerate.performClick()
        // The Generate tab appears asynchronously, so the test waits for its view before touching
        // the binding.
        app.waitFor { app.find<GenerateFragment>()?.view != null }
        val tab = app.find<GenerateFragment>()!!
        tab.onText(prompt)
        app.click(tab.binding.btnAdvanced)
        app.waitFor { app.find<AdvancedFragment>()?.view != null }
        return app.find<AdvancedFragment>()!!
    }

    /** Taps the ratio button and the entry named [name] of the popup it shows. */
    private fun pickRatio(advanced: AdvancedFragment, name: String) {
        app.click(advanced.binding.btnRatio)
        // The ratio popup is the latest popup window shown, found through the application's
        // shadow.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val list = popup.contentView.findViewById<RecyclerView>(R.id.ryc_ratio)!!
        val index = advanced.ratioList.indexOfFirst { it.nameValue == name }
        // The popup list is not laid out by itself here. Measuring it and laying it out in a 4000
        // by 400 box binds its rows, so a holder exists at the index. A name missing from
        // ratioList gives index -1, a null holder and a failing !!.
        list.measure(0, 0); list.layout(0, 0, 4000, 400)
        app.click(list.findViewHolderForAdapterPosition(index)!!.itemView)
    }

    @Test
    fun negativePromptRatioAndFixedSeedAreSentAndThePreviewHasThatRatio() {
        val advanced = openAdvanced("a harbour at night")
        // the ratio preselected for a new generation is 3:4
        assertEquals("3:4", advanced.binding.tvRatioValue.text.toString())

        // The negative prompt is typed into its panel and confirmed with the panel's image button.
        app.click(advanced.binding.btnNegativePrompt)
        (advanced.binding.layoutNegative.edtNegative as EditText).setText("fog, people")
        app.click(advanced.binding.layoutNegative.imageButton)
        // The seed typed as 424242 must arrive as the Long 424242L.
        app.click(advanced.binding.btnSeed)
        (advanced.binding.layoutSeed.edtSeed as EditText).setText("424242")
        app.click(advanced.binding.layoutSeed.btnDone)
        pickRatio(advanced, "16:9")
        assertEquals("16:9", advanced.binding.tvRatioValue.text.toString())
        app.click(advanced.binding.btnContinue)

        // Continue opens ResultFragment, and its generateData is what the request carried.
        app.waitFor { app.find<ResultFragment>() != null }
        val sent = app.find<ResultFragment>()!!.generateData!!
        assertEquals("a harbour at night", sent.prompt)
        assertEquals("fog, people", sent.negativePrompt)
        assertEquals(424242L, sent.seed)
        app.waitFor { app.find<PreviewDiscoverFragment>()?.binding?.imgDiscover?.drawable is BitmapDrawable }
        val image = (app.find<PreviewDiscoverFragment>()!!.binding.imgDiscover.drawable as BitmapDrawable).bitmap
        // 16:9 is about 1.778, so for example a 1024x576 image passes within the 0.02 tolerance.
        assertEquals(16.0 / 9, image.width.toDouble() / image.height, 0.02)
    }

    @Test
    fun imageToImageSendsThePickedImageAndTheStrength() {
        // a black 2:1 picture in the gallery
        val uri = Uri.parse("content://gallery.test/images/1")
        // 600x300 makes a 2:1 picture whose ratio the answer must keep.
        val bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // The shadowed content resolver hands these PNG bytes to whoever opens the uri, as a
        // gallery provider would.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(png) }

        val advanced = openAdvanced("the same scene in winter")
        app.click(advanced.binding.btnUploadImage)
        val picker = shadowOf(app.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        // The pick intent is answered by hand with RESULT_OK and the uri as its data.
        shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        // the ratio list gains "Original" (the picture's size) at its head; 3:4 stays chosen
        app.waitFor { advanced.ratioList.firstOrNull()?.isOriginal == true }
        assertEquals("3:4", advanced.binding.tvRatioValue.text.toString())
        // With an image already chosen, the upload button is tapped again before the strength
        // seekbar of importImageBinding is set.
        app.click(advanced.binding.btnUploadImage)
        // Progress 30 is shown as 30% and sent as a strength of 30f.
        advanced.importImageBinding.seekbarStrength.progress = 30
        assertEquals("30%", advanced.importImageBinding.tvStrengthValue.text.toString())
        pickRatio(advanced, "Original")
        app.click(advanced.binding.btnContinue)

        app.waitFor { app.find<ResultFragment>() != null }
        val sent = app.find<ResultFragment>()!!.generateData!!
        assertEquals(uri.toString(), sent.inputImage)
        assertEquals(30f, sent.strength)
        // the server sizes its answer from the image part it received
        app.waitFor { app.find<PreviewDiscoverFragment>()?.binding?.imgDiscover?.drawable is BitmapDrawable }
        val image = (app.find<PreviewDiscoverFragment>()!!.binding.imgDiscover.drawable as BitmapDrawable).bitmap
        // The 600x300 input gives 2.0, so choosing Original follows the picture rather than the
        // preselected 3:4.
        assertEquals(2.0, image.width.toDouble() / image.height, 0.02)
    }

    @Test
    fun emptyPromptWithoutImageOnlyWarns() {
        val advanced = openAdvanced("")
        // With an empty prompt and no image, Continue only shows the empty-prompt toast. idle lets
        // the toast post, and no ResultFragment is added.
        app.click(advanced.binding.btnContinue)
        app.idle()
        assertEquals(app.context.getString(R.string.txt_empty_prompt), ShadowToast.getTextOfLatestToast())
        assertNull(app.find<ResultFragment>())
    }
}
