/*
 * The theme screen is added on top of the Generate tab through GenerateMainFragment's child
 * manager. The picked theme, its list position and the current prompt text travel as arguments.
 * Three views are mapped as shared elements so the screen change can animate them. When the
 * fragment is not hosted by GenerateMainFragment or has no context, the pick does nothing.
 */
package generate

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.transition.TransitionInflater
import app.util2.AppUtils
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.ThemeData
import com.caltabex.aiartgenerator.ui.generate.GenerateFragment
import com.caltabex.aiartgenerator.ui.generate.main.GenerateMainFragment
import com.caltabex.aiartgenerator.ui.generate.type_with_theme.TypeThemeFragment

/**
 * A theme of the Generate tab's list was picked: TypeThemeFragment{POSITION, THEME_DATA,
 * PROMPT_VALUE} opens inside GenerateMainFragment, the theme's image and card and the prompt box
 * flying over as shared elements ("theme-image"+position, "THEME"+position, "LAYOUT_GENERATE").
 */
class ThemeSelectCallback(private val fragment: GenerateFragment) {

    fun invoke(
        themeData: ThemeData,
        imgTheme: View,
        position: Int,
        layoutTheme: View,
        themeTransitionName: String,
        imgSelected: View?
    ) {
        val parent = fragment.parentFragment as? GenerateMainFragment ?: return
        val context = fragment.context ?: return
        val typeTheme = TypeThemeFragment().apply {
            arguments = Bundle().apply {
                putInt("POSITION", position)
                putSerializable("THEME_DATA", themeData)
                putString("PROMPT_VALUE", fragment.binding.edtGenerate.text.toString())
            }
            // The image-transform transition carries the shared views across, eased by
            // AppUtils.standardInterpolator.
            sharedElementEnterTransition = TransitionInflater.from(context)
                .inflateTransition(R.transition.change_image_transform)
                ?.apply { interpolator = AppUtils.standardInterpolator }
        }
        // Reordering is allowed, as fragment shared-element transitions need. Each element keeps
        // the transition name already set on its view and falls back to a fixed name only when it
        // has none. For example, at position 3 an unnamed image becomes theme-image3.
        val transaction = parent.childFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .addSharedElement(imgTheme, ViewCompat.getTransitionName(imgTheme) ?: "theme-image$position")
            .addSharedElement(layoutTheme, ViewCompat.getTransitionName(layoutTheme) ?: themeTransitionName)
        val layoutGenerate = fragment.binding.layoutGenerate
        // The Generate fragment is hidden, not removed, and the add goes on the back stack. Back
        // then pops the theme screen and shows this fragment again with its view and prompt
        // intact.
        transaction.addSharedElement(layoutGenerate, ViewCompat.getTransitionName(layoutGenerate) ?: "LAYOUT_GENERATE")
            .add(R.id.root_layout, typeTheme)
            .hide(fragment)
            .addToBackStack(null)
            .commit()
    }
}
