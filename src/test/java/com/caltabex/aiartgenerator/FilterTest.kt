/*
 * Follows the AI Filter tab from the theme grid to the preview. pickFilterAndPhoto launches Home,
 * opens the first theme card, and checks its name and its before/after compare. It then answers
 * the gallery pick intent through Robolectric's shadow activity with a solid red 64x128 picture,
 * after which the generate row appears carrying that photo's data. A listed device then generates
 * at once, with the strength set through a popup seekbar. An unpaid device is sent to the
 * subscribe sheet and generates only after a test purchase. The result is judged by its shape and
 * its colours.
 */
package com.caltabex.aiartgenerator

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.caltabex.aiartgenerator.ui.ai_filter.AiFilterFragment
import com.caltabex.aiartgenerator.ui.ai_filter.adapter.ThemeCardViewHolder
import com.caltabex.aiartgenerator.ui.ai_filter.select_theme.AISelectThemeFragment
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J13: the AI Filter tab applies a filter to a photo from the gallery. */
@RunWith(RobolectricTestRunner::class)
class FilterTest {
    @get:Rule val app = AppRule()

    /** A solid red 64x128 picture in the app's cache, as the gallery would hand it back. */
    private fun photo(): Uri = app.galleryPhoto(Bitmap.createBitmap(64, 128, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })

    /** Home (listed device when [added]) with the automatic paywall closed → AI Filter tab → the first filter, a photo picked. */
    private fun pickFilterAndPhoto(added: Boolean): AISelectThemeFragment {
        val home = app.launchHome(listed = added)
        app.click(home.binding.btnTabAiFilter)
        app.waitFor { app.find<AiFilterFragment>()?.binding?.recyclerList?.findViewHolderForAdapterPosition(0) != null }
        val grid: RecyclerView = app.find<AiFilterFragment>()!!.binding.recyclerList
        app.click((grid.findViewHolderForAdapterPosition(0) as ThemeCardViewHolder).binding.cardTheme)

        app.waitFor { app.find<AISelectThemeFragment>()?.view != null }
        val screen = app.find<AISelectThemeFragment>()!!
        assertEquals("Watercolor", screen.binding.tvNameTheme.text.toString())
        // the theme's before/after compare is filled from its assets
        assertEquals(screen.binding.layoutCompare.overlayView.mBitmapResult, screen.binding.layoutCompare.compareView.maskBitmap)
        assertNotNull(screen.binding.layoutCompare.compareView.sourceBitmap)
        // Generate waits for a photo
        assertEquals(View.GONE, screen.binding.layoutGenerate.visibility)

        app.click(screen.binding.btnSelectPhoto)
        // Selecting a photo starts the picker for a result. The test answers it directly with
        // RESULT_OK and the photo's Uri.
        val picker = shadowOf(app.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo()))
        app.waitFor { screen.binding.layoutGenerate.visibility == View.VISIBLE }
        // A width of 64 shows that the picked file reached the screen's generate data.
        assertEquals(64, screen.generateData.width)
        return screen
    }

    @Test
    fun pickedPhotoComesBackFilteredInThePreview() {
        // a listed device generates without the paywall
        val screen = pickFilterAndPhoto(added = true)

        app.click(screen.binding.btnStrength)
        // The strength control opens a PopupWindow, found as the latest one Robolectric recorded
        // on the application.
        val popup = shadowOf(app.context as android.app.Application).latestPopupWindow
        assertTrue(popup.isShowing)
        // Setting the seekbar's progress must update the label on the screen straight away.
        popup.contentView.findViewById<SeekBar>(R.id.seekbar_strength)!!.progress = 80
        assertEquals("80", screen.binding.tvStrengthValue.text.toString())
        popup.dismiss()

        app.click(screen.binding.btnGenerate)
        app.waitFor { app.find<ResultFragment>() != null }
        // Strength is stored as a float, and the first theme's id is F1.
        assertEquals(80f, screen.generateData.strength)
        assertEquals("F1", screen.generateData.themeId)

        app.waitFor { app.find<PreviewDiscoverFragment>()?.view != null }
        val preview = app.find<PreviewDiscoverFragment>()!!
        app.waitFor { preview.binding.imgDiscover.drawable is BitmapDrawable }
        val image = (preview.binding.imgDiscover.drawable as BitmapDrawable).bitmap
        // the photo's own 1:2 shape, mostly its red, with the filter's pattern laid over it
        assertEquals(0.5, image.width.toDouble() / image.height, 0.01)
        // Samples every 8th row down the centre column. Red must be the strongest channel in each
        // sample, and more than one distinct colour shows the solid fill was changed.
        val pixels = (0 until image.height step 8).map { image.getPixel(image.width / 2, it) }
        assertTrue(pixels.all { Color.red(it) > Color.green(it) && Color.red(it) > Color.blue(it) })
        assertNotEquals(1, pixels.toSet().size)
    }

    @Test
    fun unpaidDeviceIsOfferedTheSubscriptionAndBuyingGenerates() {
        val screen = pickFilterAndPhoto(added = false)
        app.click(screen.binding.btnGenerate)
        // the purchases are asked again; none: the subscribe sheet, nothing generated
        app.waitFor { app.find<SubscribeFragment>()?.view != null }
        // Nothing has been generated while the sheet is open.
        assertNull(app.find<ResultFragment>())
        val sheet = app.find<SubscribeFragment>()!!
        // Makes the next purchase return the subscription product. The yearly option is selected
        // before buying.
        BillingClient.setTestPurchase("com.caltabex.aiartgenerator.pros")
        app.click(sheet.binding.yearlyPrice)
        app.click(sheet.binding.buyButton)
        app.waitFor { app.find<ResultFragment>() != null }
    }
}
