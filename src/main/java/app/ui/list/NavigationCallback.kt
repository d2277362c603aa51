/*
 * Acts as the three-argument click callback that adapters invoke, turning a tapped item into
 * navigation with a shared-element transition. The kind passed at construction picks both the
 * expected fragment type and the order and meaning of p1 to p3, so callers must pass arguments in
 * that branch's order or the casts fail. Discover and history clicks open ResultFragment through
 * navigateWithSharedElement on the fragment's parent. Theme clicks open AISelectThemeFragment with
 * a fragment transaction built here.
 */
package app.ui.list

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentTransaction
import androidx.transition.TransitionInflater
import app.util2.AppUtils
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.model.DiscoverData
import com.caltabex.aiartgenerator.model.HistoryData
import com.caltabex.aiartgenerator.model.ResultData
import com.caltabex.aiartgenerator.model.ThemeData
import com.caltabex.aiartgenerator.ui.ai_filter.AiFilterFragment
import com.caltabex.aiartgenerator.ui.ai_filter.select_theme.AISelectThemeFragment
import com.caltabex.aiartgenerator.ui.discover.DiscoverFragment
import com.caltabex.aiartgenerator.ui.history.HistoryFragment
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment

class NavigationCallback(
    val fragment: BaseFragment<*>,
    val kind: Int
) : (Any, Any, Any) -> Unit {

    override fun invoke(p1: Any, p2: Any, p3: Any) {
        when (kind) {
            0 -> {
                val discoverFragment = fragment as DiscoverFragment

                // The argument order (data, view, position) is what DiscoverAdapter's click path
                // passes.
                val data = p1 as DiscoverData
                val view = p2 as View
                val position = p3 as Int

                // Uses the same "discover"+position form that DiscoverAdapter sets on the image;
                // position 2 gives "discover2", so the transition starts from the tapped view.
                val transitionName = "discover${position}"
                val dataPreviewFragment = ResultFragment().apply {
                    // ResultFragment gets the same four keys as in the history branch, here with
                    // the discover payload set and RESULT_DATA null.
                    arguments = Bundle().apply {
                        putSerializable("DISCOVER_DATA", data)
                        putString("SHARED_ELEMENT_NAME", transitionName)
                        putBoolean("IS_FROM_HISTORY", false)
                        putSerializable("RESULT_DATA", null)
                    }
                }
                // requireParentFragment throws if the discover fragment is not nested in a parent
                // fragment.
                discoverFragment.navigateWithSharedElement(
                    discoverFragment.requireParentFragment(),
                    dataPreviewFragment,
                    view,
                    transitionName
                )
            }

            1 -> {
                val aiFilterFragment = fragment as AiFilterFragment

                val data = p1 as ThemeData
                // Unlike the other branches, position comes second and the view third here.
                val position = p2 as Int
                val view = p3 as View

                // The tapped view is mapped to "theme_"+position by addSharedElement below. If the
                // fragment's activity is not a MainActivity, the whole navigation is skipped.
                val toTransitionName = "theme_$position"

                val nextFragment = AISelectThemeFragment().apply {
                    arguments = Bundle().apply {
                        putInt("POSITION", position)
                        putSerializable("THEME_FILTER", data)
                    }
                }

                (aiFilterFragment.activity as? MainActivity)?.let { activity ->
                    val changeBounds = TransitionInflater.from(activity)
                        .inflateTransition(R.transition.change_image_transform)
                        ?.apply {
                            interpolator = AppUtils.standardInterpolator
                        }

                    // Transitions for both fragments are set before the commit, because they are
                    // read when the transaction runs. The source uses the app's fade, and the
                    // target uses the platform fade.
                    aiFilterFragment.setSharedElementReturnTransition(changeBounds)
                    aiFilterFragment.setExitTransition(
                        TransitionInflater.from(activity)
                            .inflateTransition(R.transition.fade)
                    )

                    nextFragment.apply {
                        sharedElementEnterTransition =
                            TransitionInflater.from(activity)
                                .inflateTransition(R.transition.change_image_transform)
                                ?.apply {
                                    interpolator = AppUtils.standardInterpolator
                                }

                        enterTransition =
                            TransitionInflater.from(activity)
                                .inflateTransition(android.R.transition.fade)
                    }

                    // Reordering is allowed, as fragment shared-element transitions need. add
                    // keeps AiFilterFragment under the new fragment, and addToBackStack(null) lets
                    // back remove it again.
                    activity.supportFragmentManager.beginTransaction().apply {
                        setReorderingAllowed(true)
                        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        add(R.id.root_layout, nextFragment)
                        addToBackStack(null)
                        addSharedElement(view, toTransitionName)
                        commit()
                    }
                }
            }

            else -> {
                val historyFragment = fragment as HistoryFragment

                val data = p1 as HistoryData
                val view = p2 as View
                val position = p3 as Int

                // The tapped position is stored on HistoryFragment before navigating.
                historyFragment.selectedPosition = position
                val transitionName = "myart" + position

                // ResultFragment takes a ResultData, so the history item is copied into one field
                // by field. A HistoryData field not listed here is not passed on.
                val resultData = ResultData(
                    id = data.id,
                    parentId = data.parentId,
                    prompt = data.prompt,
                    negativePrompt = data.negativePrompt,
                    scale = data.scale,
                    step = data.step,
                    width = data.width,
                    height = data.height,
                    seed = data.seed,
                    seedRandom = data.seedRandom,
                    inputImage = data.inputImage,
                    strength = data.strength,
                    isRatioOriginal = data.isRatioOriginal,
                    imagePath = data.imagePath,
                    scheduler = data.scheduler,
                    modelName = data.modelName,
                    shouldActiveToken = data.shouldActiveToken,
                    themeId = data.themeId
                )

                val dataPreviewFragment = ResultFragment().apply {
                    // historyListener links the preview back to the history fragment that opened
                    // it. Unlike the discover branch, DISCOVER_DATA is null and IS_FROM_HISTORY is
                    // true.
                    historyListener = historyFragment
                    arguments = Bundle().apply {
                        putSerializable("DISCOVER_DATA", null)
                        putString("SHARED_ELEMENT_NAME", transitionName)
                        putBoolean("IS_FROM_HISTORY", true)
                        putSerializable("RESULT_DATA", resultData)
                    }
                }

                // The "myart"+position name is both stored in the arguments and used for the
                // transition, so both ends share it.
                historyFragment.navigateWithSharedElement(
                    historyFragment.requireParentFragment(),
                    dataPreviewFragment,
                    view,
                    transitionName
                )
            }
        }
    }
}
