/*
 * A deferred no-argument task whose kind selects which screen state to reset, with first and
 * second holding the objects that kind casts them to. Kind 0 closes the editors and commits the
 * seed, and kind 1 clears the imported image on AdvancedFragment. Kind 2 fills a random prompt,
 * kind 6 clears the theme image on AISelectThemeFragment, and kind 7 returns HomeFragment to its
 * first tab. Any other kind hides the refine dialog's keyboard and hands its binding to the
 * presenter.
 */
package app.advanced

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import app.binding.EditorItemBinding
import app.binding.ImportImageBinding
import app.binding.RefineDialogBinding
import databinding.FragmentAiSelectThemeBinding as SelectThemeBinding
import app.network.ThreeViewBinding
import app.util2.AppUtils
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.advanced.AdvancedFragment
import com.caltabex.aiartgenerator.ui.ai_filter.select_theme.AISelectThemeFragment
import com.caltabex.aiartgenerator.ui.custom.CustomEditText
import com.caltabex.aiartgenerator.ui.dialog.refine.RefineDialog
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import java.util.Random

class AdvancedDeferredTask(
    private val kind: Int,
    private val first: Any,
    private val second: Any
) : () -> Unit {

    /**
     * Reorders the arguments so first is the fragment and second the binding, which is the order
     * kinds 0, 1 and 2 cast them in.
     */
    constructor(
        binding: ViewBinding,
        fragment: AdvancedFragment,
        kind: Int
    ) : this(
        kind,
        fragment,
        binding
    )

    override fun invoke() {
        when (kind) {
            0 -> (first as AdvancedFragment).let { fragment ->
                val holder = second as ThreeViewBinding
                fragment.binding.run {
                    frameContainer.visibility = View.GONE
                    (layoutNegative.container as ConstraintLayout).visibility = View.GONE
                    (layoutSeed.container as ConstraintLayout).visibility = View.GONE

                    // Falls back to a random seed when the field is left empty
                    val seed: Long = Random().nextInt(Int.MAX_VALUE).toLong()
                    fragment.generateData.run {
                        val value = (holder.delegate as CustomEditText).text.toString()
                        this.seed = if (value.isNotEmpty()) {
                            // Typed text wins over the random value. For example, "42" sets seed
                            // 42, while empty text keeps the random value from nextInt, which lies
                            // in 0 to Int.MAX_VALUE - 1. Non-numeric or out-of-range text makes
                            // toLong throw NumberFormatException.
                            value.toLong()
                        } else {
                            seed
                        }
                        // The label shows the stored seed, so it reflects either the typed number
                        // or the random one.
                        seedText.text = "${this.seed}"
                    }
                    AppUtils.hideKeyboard(fragment)
                }
            }

            1 -> (first as AdvancedFragment).let {
                val binding = (second as ImportImageBinding)
                binding.emptyView.visibility = View.INVISIBLE
                binding.uploadView.visibility = View.VISIBLE

                it.binding.testImage.setImageResource(R.drawable.ic_upload_image)
                // An empty inputImage together with an empty prompt is what makes the default
                // branch of AdvancedFragmentAction refuse to generate.
                it.generateData.inputImage = ""
                it.showRatioPopup(0, 0)
            }

            2 -> (second as EditorItemBinding).run {
                // The prompt count is refreshed right after, so it matches the new random prompt.
                primaryLabel.text = AppUtils.randomPrompt()
                (first as AdvancedFragment).updatePromptCount()
            }

            6 -> {
                val aiThemeBinding = (first as SelectThemeBinding)
                val aiSelectThemeFragment = (second as AISelectThemeFragment)
                // Clearing the bitmap and inputImage together, then swapping imageLayout for
                // uploadLayout, returns the theme screen to its empty upload state.
                aiThemeBinding.themeImage.setImageBitmap(null)
                aiSelectThemeFragment.generateData.inputImage = ""
                aiThemeBinding.uploadLayout.run {
                    AppUtils.setVisibilityAnimated(aiThemeBinding.uploadLayout, View.VISIBLE)
                    AppUtils.setVisibilityAnimated(aiThemeBinding.imageLayout, View.GONE)
                }
            }

            7 -> {
                val fragment = first as HomeFragment
                // Each entry of second is a list of views for one tab. Only the views in entry 0
                // end up selected; with three entries, for example, the views of entries 1 and 2
                // are deselected.
                val viewGroups = second as ArrayList<*>
                fragment.binding.run {
                    // Passing false jumps straight to page 0 without a scroll animation.
                    viewPager.setCurrentItem(0, false)
                    tabContainer.visibility = View.VISIBLE
                    viewGroups.forEachIndexed { index, views ->
                        for (view in views as List<View>) {
                            view.isSelected = (index == 0)
                        }
                    }
                }
            }

            else -> {
                val dialog = first as RefineDialog
                val refineBinding = second as RefineDialogBinding
                // The keyboard is hidden and focus cleared before the presenter receives the
                // binding.
                AppUtils.hideKeyboard(dialog)
                dialog.binding.promptEdit.clearFocus()
                // presenter is nullable, so nothing is applied when the dialog has none.
                dialog.presenter?.apply(refineBinding)
            }
        }
        return Unit
    }
}
