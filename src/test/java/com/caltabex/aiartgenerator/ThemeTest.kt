/*
 * Follows one theme from the Generate tab to a finished preview. It taps the second theme, types a
 * prompt on that theme's screen, generates, and reads the GenerateData that ResultFragment
 * received. The asserted values show that the request keeps the typed prompt and takes its theme
 * id, theme prompt, model and scale from the chosen theme.
 */
package com.caltabex.aiartgenerator

import android.graphics.drawable.BitmapDrawable
import com.caltabex.aiartgenerator.ui.generate.GenerateFragment
import com.caltabex.aiartgenerator.ui.generate.type_with_theme.TypeThemeFragment
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J5: a theme picked on the Generate tab, a prompt typed on its screen, generated with the theme's values. */
@RunWith(RobolectricTestRunner::class)
class ThemeTest {
    @get:Rule val app = AppRule()

    @Test
    fun themeGenerationCarriesTheThemesValuesToThePreview() {
        val home = app.launchHome(listed = true)
        home.binding.btnTabGenerate.performClick()
        app.waitFor { app.find<GenerateFragment>()?.binding?.rycTheme?.findViewHolderForAdapterPosition(1) != null }
        app.click(app.find<GenerateFragment>()!!.binding.rycTheme.findViewHolderForAdapterPosition(1)!!.itemView)

        // The prompt is set only once isReady is true, so it is not typed before the screen has
        // its theme.
        app.waitFor { app.find<TypeThemeFragment>()?.isReady == true }
        val typeTheme = app.find<TypeThemeFragment>()!!
        assertEquals("Oil Painting Theme", typeTheme.binding.tvNameTheme.text.toString())
        typeTheme.binding.edtGenerate.setText("a lighthouse at dusk")
        app.click(typeTheme.binding.btnGenerate)

        app.waitFor { app.find<ResultFragment>() != null }
        val sent = app.find<ResultFragment>()!!.generateData!!
        assertEquals("a lighthouse at dusk", sent.prompt)
        assertEquals("T2", sent.themeId)
        assertEquals("oil painting, thick brush strokes, canvas texture", sent.promptTheme)
        assertEquals("realistic-vision", sent.modelName)
        assertEquals(7f, sent.scale)
        // The test ends only when the preview holds a decoded bitmap.
        app.waitFor { app.find<PreviewDiscoverFragment>()?.binding?.imgDiscover?.drawable is BitmapDrawable }
    }
}
