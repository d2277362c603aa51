package com.caltabex.aiartgenerator

import android.graphics.drawable.BitmapDrawable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.caltabex.aiartgenerator.ui.generate.GenerateFragment
import com.caltabex.aiartgenerator.ui.generate.type_with_theme.TypeThemeFragment
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** J5: a theme picked on the Generate tab, a prompt typed on its screen, generated with the theme's values. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThemeTest {
    @get:Rule val app = AppRule()

    private inline fun <reified T : Fragment> find(): T? = find(app.activity.supportFragmentManager, T::class.java)

    private fun <T : Fragment> find(fm: FragmentManager, type: Class<T>): T? {
        for (f in fm.fragments) {
            if (type.isInstance(f) && f.isAdded) return type.cast(f)
            if (f.isAdded) find(f.childFragmentManager, type)?.let { return it }
        }
        return null
    }

    @Test
    fun themeGenerationCarriesTheThemesValuesToThePreview() {
        FirebaseFirestore.getInstance().collection("users").document(AppRule.DEVICE).set(mapOf("id" to AppRule.DEVICE))
        val activity = app.launch(onboardingFinished = true)
        app.waitFor { app.prefs().getInt("STATUS_ANDROID_ID", 0) == 1 }
        app.idle()
        find<SubscribeFragment>()?.dismiss()
        val home = activity.supportFragmentManager.findFragmentById(R.id.root_layout) as HomeFragment
        home.binding.btnTabGenerate.performClick()
        app.waitFor { find<GenerateFragment>()?.binding?.rycTheme?.findViewHolderForAdapterPosition(1) != null }
        app.click(find<GenerateFragment>()!!.binding.rycTheme.findViewHolderForAdapterPosition(1)!!.itemView)

        app.waitFor { find<TypeThemeFragment>()?.isReady == true }
        val typeTheme = find<TypeThemeFragment>()!!
        assertEquals("Oil Painting Theme", typeTheme.binding.tvNameTheme.text.toString())
        typeTheme.binding.edtGenerate.setText("a lighthouse at dusk")
        app.click(typeTheme.binding.btnGenerate)

        app.waitFor { find<ResultFragment>() != null }
        val sent = find<ResultFragment>()!!.generateData!!
        assertEquals("a lighthouse at dusk", sent.prompt)
        assertEquals("T2", sent.themeId)
        assertEquals("oil painting, thick brush strokes, canvas texture", sent.promptTheme)
        assertEquals("realistic-vision", sent.modelName)
        assertEquals(7f, sent.scale)
        app.waitFor { find<PreviewDiscoverFragment>()?.binding?.imgDiscover?.drawable is BitmapDrawable }
    }
}
