/*
 * Builds the prompt screen: a two-row horizontal theme grid, a prompt field and two generate
 * buttons, inflated through a binding check that fails fast when a required view is absent.
 * onCreate prepares the shared-element transitions, setupViews postpones the enter transition
 * until first draw, and onCreateView tags the two shared views. setupViews also sizes and fills
 * the theme list, wires click actions and observes the generate result and the combined billing
 * streams for the view's lifetime. openResult reads the prompt, draws a random seed and opens a
 * ResultFragment whose start and end callbacks refer back to this fragment.
 */
package com.caltabex.aiartgenerator.ui.generate

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.core.view.doOnPreDraw
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.advanced.FunctionObserver
import app.advanced.TextResultCallback
import app.billing.SubscriptionViewModel
import app.binding.GenerateBinding
import app.subscription.ActivityHelper
import app.util2.AppUtils
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.debugview.MinhRecyclerView
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment
import generate.GenerateFragmentAction
import generate.GenerateFragmentCallback
import generate.ResultCallback
import generate.ThemeSelectCallback
import generate.TransitionListener
import java.util.Random
import ui.theme.adapter.ThemeListAdapter

class GenerateFragment : BaseFragment<GenerateBinding>(), TextResultCallback {
    var hasLoaded = false
    /** A quick generate waits for the billing answer (ResultCallback 3). */
    var isPending = false
    /**
     * viewModels scopes both view models to this fragment, so they outlive configuration changes
     * but not the fragment itself.
     */
    private val generateViewModel by viewModels<GenerateViewModel>()
    val themeViewModel by viewModels<SubscriptionViewModel>()

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): GenerateBinding {
        return inflateBinding(inflater, container)
    }

    override fun setupViews() {
        // Postponing here keeps the enter transition from starting before the theme list has been
        // sized and filled; the doOnPreDraw block below releases it.
        postponeEnterTransition()
        val isTablet = resources.getBoolean(R.bool.isTablet)

        val adapterTheme = ThemeListAdapter(AppUtils.loadThemes(requireContext()), false)
        adapterTheme.selectionListener = ThemeSelectCallback(this)

        // System metrics describe the whole display, not this window, so in split-screen the list
        // height still follows the full screen.
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        val isLandscapeTablet = resources.getBoolean(R.bool.isTabletLandscape)
        binding.rycTheme.layoutParams = binding.rycTheme.layoutParams.apply {
            height = if (isTablet) {
                // For example, a portrait tablet 1200 px wide gets a 400 px list, and a phone 2400
                // px tall gets 800 px.
                if (isLandscapeTablet) screenWidth / 4 else screenWidth / 3
            } else {
                screenHeight / 3
            }
        }
        // With two rows and horizontal orientation, items fill columns of two and the grid scrolls
        // sideways.
        val llManager =
            GridLayoutManager(requireContext(), 2, RecyclerView.HORIZONTAL, false)
        binding.rycTheme.apply {
            adapter = adapterTheme
            layoutManager = llManager
            // The height is set explicitly above, so the list's size does not depend on its
            // content.
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
        }
        // Resumes the transition once the first layout pass is done; without it the postponed
        // transition would never run.
        binding.root.doOnPreDraw {
            startPostponedEnterTransition()
        }
        with(binding) {
            // The index passed with each action tells one shared action class which of the three
            // controls was tapped.
            AppUtils.bindClickAction(btnAdvanced, GenerateFragmentAction(this@GenerateFragment, 0))
            AppUtils.bindClickAction(btnQuick, GenerateFragmentAction(this@GenerateFragment, 1))
            AppUtils.bindClickAction(edtGenerate, GenerateFragmentAction(this@GenerateFragment, 2))
        }
        // Tying observers to viewLifecycleOwner stops delivery once the view is destroyed, so
        // callbacks never touch a stale binding.
        generateViewModel.resultLiveData.observe(viewLifecycleOwner, FunctionObserver(ResultCallback(this, 2)))
        AppUtils.combineLiveData(
            themeViewModel.statusLiveData,
            themeViewModel.pendingPurchaseLiveData
        ).observe(viewLifecycleOwner, FunctionObserver(ResultCallback(this, 3)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Two separate inflations are needed because the listener is attached to the return
        // transition only.
        sharedElementEnterTransition =
            TransitionInflater.from(requireContext())
                .inflateTransition(R.transition.change_image_transform)
        val transition =
            TransitionInflater.from(requireContext())
                .inflateTransition(R.transition.change_image_transform)
        // The safe call skips the listener if inflation yields null.
        transition?.addListener(
            TransitionListener()
        )
        sharedElementReturnTransition = transition
    }

    /**
     * Overwrites the prompt with text delivered through TextResultCallback.
     */
    override fun onText(text: String) {
        binding.edtGenerate.setText(text)
    }

    companion object {
        @JvmStatic
        fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): GenerateBinding {
            // The view is not attached here; the fragment host adds it to the container.
            val view = inflater.inflate(R.layout.fragment_generate, container, false)
            // id of the first required view that is missing, reported below
            var missingId = R.id.btn_advanced
            val btnAdvanced = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.btn_advanced)
            if (btnAdvanced != null) {
                missingId = R.id.btn_quick
                val btnQuick = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.btn_quick)
                if (btnQuick != null) {
                    missingId = R.id.edt_generate
                    val edtGenerate = ViewBindings.findChildViewById<TextView>(view, R.id.edt_generate)
                    if (edtGenerate != null) {
                        val generateScroll = ViewBindings.findChildViewById<NestedScrollView>(view, R.id.generate_scroll)
                        val guideline32 = ViewBindings.findChildViewById<Guideline>(view, R.id.guideline32)
                        val guideline33 = ViewBindings.findChildViewById<Guideline>(view, R.id.guideline33)
                        val guideline34 = ViewBindings.findChildViewById<Guideline>(view, R.id.guideline34)
                        val guideline35 = ViewBindings.findChildViewById<Guideline>(view, R.id.guideline35)
                        val layoutButtonGenerate =
                            ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.layout_button_generate)
                        missingId = R.id.layout_generate
                        val layoutGenerate = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_generate)
                        if (layoutGenerate != null) {
                            val layoutTheme = ViewBindings.findChildViewById<FrameLayout>(view, R.id.layout_theme)
                            missingId = R.id.root_layout
                            // root_layout is only checked for presence and is not kept in the
                            // binding.
                            if (ViewBindings.findChildViewById<FrameLayout>(view, R.id.root_layout) != null) {
                                missingId = R.id.ryc_theme
                                val rycTheme = ViewBindings.findChildViewById<MinhRecyclerView>(view, R.id.ryc_theme)
                                if (rycTheme != null) {
                                    missingId = R.id.tv_button_advanced
                                    if (ViewBindings.findChildViewById<ImageView>(view, R.id.tv_button_advanced) != null) {
                                        missingId = R.id.tv_button_quick
                                        if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_button_quick) != null) {
                                            val tvSelectTheme =
                                                ViewBindings.findChildViewById<TextView>(view, R.id.tv_select_theme)
                                            val tvTitleTheme =
                                                ViewBindings.findChildViewById<TextView>(view, R.id.tv_title_theme)
                                            val tvTitleTyping =
                                                ViewBindings.findChildViewById<TextView>(view, R.id.tv_title_typing)
                                            val tvTypeAnything =
                                                ViewBindings.findChildViewById<TextView>(view, R.id.tv_type_anything)
                                            // The binding holds only the root and five views; the
                                            // other lookups above do not affect the result.
                                            return GenerateBinding(
                                                view, btnAdvanced, btnQuick, edtGenerate, layoutGenerate, rycTheme
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // missingId always names the first required view not found; for example, if btn_quick
            // is absent it still holds R.id.btn_quick. getResourceName yields the full name,
            // including package and type.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }

        // optionLevel is a default-argument mask: bit 2 clears the upgrade flag, bit 4 resets isHD to false
        @JvmStatic
        fun openResult(fragment: GenerateFragment, isHD: Boolean, optionLevel: Int) {
            // With optionLevel 6 and isHD true, allowUpgrade is false and hd is false, so the
            // result screen gets false; with 0 and isHD false it gets true.
            val allowUpgrade = (optionLevel and 2) == 0
            val hd = if ((optionLevel and 4) != 0) false else isHD
            // A detached fragment has no activity, so free mode is left unchanged in that case.
            val activity = fragment.activity
            if (activity != null) {
                ActivityHelper.setFreeMode(activity, false)
            }
            // nextInt(Int.MAX_VALUE) gives a non-negative seed below Int.MAX_VALUE, widened to
            // Long; each call yields a new seed even for the same prompt.
            val fragmentNew = ResultFragment.newInstance(
                GenerateData(prompt = fragment.binding.edtGenerate.text.toString(), seed = Random().nextInt(
                Int.MAX_VALUE).toLong()), allowUpgrade && !hd
            )
            // Both callbacks receive hd after masking, not the raw isHD argument.
            fragmentNew.onProcessStart = GenerateFragmentCallback(fragment, hd, 0)
            fragmentNew.onProcessEnd = GenerateFragmentCallback(hd, fragment)
            fragment.addFragment(fragmentNew)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Each new view gets a fresh binding, so binding always refers to the current view
        // hierarchy.
        binding = inflateBinding(inflater, container)
        // Fixed names let a shared-element transition pair these views with views that carry the
        // same names on the other screen.
        ViewCompat.setTransitionName(binding.layoutGenerate, "LAYOUT_GENERATE")
        ViewCompat.setTransitionName(binding.edtGenerate, "EDT_GENERATE")
        return binding.root
    }
}
