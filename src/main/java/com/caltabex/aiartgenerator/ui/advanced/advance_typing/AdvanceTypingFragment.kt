/*
 * Runs a prompt-typing screen: onCreate reads the arguments and sets the shared-element
 * transitions, then setupViews fills the edit field, shows the keyboard and builds two horizontal
 * grid lists from asset data, one for artists and one for styles. Views, list selections and
 * LiveData updates all report back through small action objects that take this fragment and a
 * numeric code. startGenerate turns the typed text into a GenerateData with a random seed and
 * opens a ResultFragment. Teardown makes the action button of an AdvancedFragment parent and the
 * bottom bar of a HomeFragment grandparent visible again.
 */
package com.caltabex.aiartgenerator.ui.advanced.advance_typing

import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.transition.TransitionInflater

import advance.typing.listeners.DelayedRunnable
import advance.typing.listeners.EditorActionHandler
import advance.typing.listeners.TextWatcherAdapter
import advance.typing.listeners.TypingCallback
import advance.typing.listeners.TypingClickAction
import advance.typing.listeners.TypingVisibilityAction
import advance.typing.listeners.TypingViewModel

import app.advanced.AdvancedParent
import app.advanced.FunctionObserver
import app.advanced.TextResultCallback
import app.billing.SubscriptionViewModel
import app.binding.AdvanceTypingBinding
import app.listeners.KeyboardLayoutHelper
import app.subscription.ActivityHelper.setFreeMode
import app.util.observeKeyboard
import app.ui.lifecycle.KeyboardStateCallback
import app.util2.AppUtils

import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.ui.advanced.AdvancedFragment
import com.caltabex.aiartgenerator.ui.generate.main.GenerateMainFragment
import com.caltabex.aiartgenerator.ui.home.HomeFragment

import java.util.Random

import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment

import adapters.OptionAdapter

class AdvanceTypingFragment :
    BaseFragment<AdvanceTypingBinding>() {
    /**
     * When set, onDestroy casts this to AdvancedFragment, so any other AdvancedParent
     * implementation would throw ClassCastException there.
     */
    var advancedParent: AdvancedParent? = null
    var pendingLayoutUpdate = false

    init {
        ArrayList<Any>()
    }

    val viewModelTyping: TypingViewModel by viewModels()
    val viewModel: SubscriptionViewModel by viewModels()
    /**
     * Read from the arguments; false gives a 600 ms keyboard adjustment instead of 400, a 10 ms
     * delay instead of 200, a hidden styles layout and a transparent background instead of black.
     */
    var isShowBtnGenerate = false
    /**
     * startGenerate copies generateCallback and cancelCallback into the ResultFragment's
     * onProcessStart and onProcessEnd when it is built, so reassigning them later does not reach
     * an already created result screen.
     */
    var generateCallback: ((Any?) -> Unit)? = null
    var cancelCallback: ((Any?) -> Unit)? = null
    var dismissCallback: ((Any?) -> Unit)? = null
    var typingListener: TextResultCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            arguments?.run {
                // getBoolean returns false when the key is missing, so a fragment created without
                // arguments behaves as if the button is hidden.
                isShowBtnGenerate = getBoolean("IS_SHOW_BUTTON_GENERATE")
                getBoolean("IS_THEME")
                // onCreate runs before setupViews, so the text restored into edtGenerate there is
                // this value, or empty when the key is absent.
                prompt = getString("PROMPT_VALUE") ?: ""
            }
        }
        // The same transition is used for entering and returning; it matches views by the names
        // EDT_GENERATE and LAYOUT_GENERATE set in setupViews.
        sharedElementEnterTransition =
            TransitionInflater.from(requireContext())
                .inflateTransition(R.transition.change_image_transform)
        sharedElementReturnTransition =
            TransitionInflater.from(requireContext())
                .inflateTransition(R.transition.change_image_transform)
    }

    override fun createBinding(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): AdvanceTypingBinding {
        return AdvanceTypingBinding.inflate(inflater, container, false)
    }

    /**
     * Posting to generateScroll queues the code-1 runnable behind work already waiting on the main
     * thread instead of running it immediately.
     */
    fun scheduleLayoutRefresh() {
        binding.generateScroll.post(DelayedRunnable(this, 1))
    }

    var prompt = ""
    var animateEnter = true
    override fun setupViews() = with(binding) {
        // The shared-element enter transition is held until startPostponedEnterTransition is
        // called for this fragment.
        postponeEnterTransition()
        val isTablet =
            resources.getBoolean(R.bool.isTablet) // Kiểm tra nếu màn hình là tablet hay không
        KeyboardLayoutHelper.applyAdjustment(activity, if (isShowBtnGenerate) 400L else 600L)
        ViewCompat.setTransitionName(edtGenerate, "EDT_GENERATE")
        ViewCompat.setTransitionName(layoutGenerate, "LAYOUT_GENERATE")
        edtGenerate.setText(prompt)
        edtGenerate.onCancelTextInput = TypingCallback(this@AdvanceTypingFragment, 2)
        edtGenerate.setOnEditorActionListener(EditorActionHandler(this@AdvanceTypingFragment, 0))
        edtGenerate.addTextChangedListener(TextWatcherAdapter(this@AdvanceTypingFragment, 0))
        AppUtils.showKeyboard(edtGenerate)
        Handler(Looper.getMainLooper()).postDelayed(DelayedRunnable(this@AdvanceTypingFragment, 0),
            if (isShowBtnGenerate) 200L else 10L)
        // Artist
        requireContext().let {
            val listArtistData = AppUtils.loadAssetDataList(it, true)
            val optionAdapter = OptionAdapter()
            optionAdapter.items = listArtistData
            // Resources.getSystem() gives the whole display's width in pixels, not the width of
            // this window.
            val screenWidth = Resources.getSystem().displayMetrics.widthPixels
            val isTablet =
                resources.getBoolean(R.bool.isTablet) // Kiểm tra nếu màn hình là tablet hay không
            frameList.updateLayoutParams {
                // Integer division after choosing the base: a 1080 px phone gets 2 * 1080 / 3 =
                // 720 px, a 1600 px tablet gets 1600 / 3 = 533 px.
                height = (if (isTablet) screenWidth else 2 * screenWidth) / 3
            }
            optionAdapter.callback = TypingCallback(this@AdvanceTypingFragment, 0)
            // Span count 2 with HORIZONTAL orientation lays items out in two rows that scroll
            // sideways.
            val layoutManager = GridLayoutManager(requireContext(), 2, GridLayoutManager.HORIZONTAL, false)
            rycArtist.adapter = optionAdapter
            rycArtist.layoutManager = layoutManager
        }
        //Style
        requireContext().let {
            val listArrayData = AppUtils.loadAssetDataList(it, false)
            val optionAdapter = OptionAdapter()
            optionAdapter.items = listArrayData
            val screenWidth = Resources.getSystem().displayMetrics.widthPixels
            val isTablet =
                resources.getBoolean(R.bool.isTablet) // Kiểm tra nếu màn hình là tablet hay không
            // The style block sets the same frameList height as the artist block, so the height
            // stays unchanged by this second pass.
            frameList.updateLayoutParams {
                height = (if (isTablet) screenWidth else 2 * screenWidth) / 3
            }
            // Code 1 here versus code 0 for the artist list is all that tells the shared
            // TypingCallback which list an item came from.
            optionAdapter.callback = TypingCallback(this@AdvanceTypingFragment, 1)
            val layoutManager = GridLayoutManager(requireContext(), 2, GridLayoutManager.HORIZONTAL, false)
            rycStyles.adapter = optionAdapter
            rycStyles.layoutManager = layoutManager
        }
        // Index 0 selects only icArtists and clears the artist and style button groups.
        updateTabSelection(0)
        layoutStyles.setVisibility(if(isShowBtnGenerate) View.VISIBLE else View.GONE)
        root.setBackgroundColor(if(isShowBtnGenerate) Color.BLACK else Color.TRANSPARENT)
        AppUtils.apply {
            bindClickAction(root) {}
            bindClickAction(btnDisableKeyboardManual, TypingClickAction(this@AdvanceTypingFragment, 4))
            // Unlike the TypingClickAction entries, these three also receive the binding, so their
            // action can work on its views directly.
            bindClickAction(icArtists, TypingVisibilityAction(this@AdvanceTypingFragment, this@with, 0))
            bindClickAction(btnArtists, TypingVisibilityAction(this@AdvanceTypingFragment, this@with, 1))
            bindClickAction(btnStyles, TypingVisibilityAction(this@AdvanceTypingFragment, this@with, 2))
            bindClickAction(btnPasteManual, TypingClickAction(this@AdvanceTypingFragment, 0))
            bindClickAction(btnGenerate, TypingClickAction(this@AdvanceTypingFragment, 3))
            bindClickAction(btnClearManual, TypingClickAction(this@AdvanceTypingFragment, 1))
            bindClickAction(btnAdvanced, TypingClickAction(this@AdvanceTypingFragment, 2))
            bindClickAction(btnRandomManual, TypingClickAction(this@AdvanceTypingFragment, 5))
        }
        // While the keyboard is up the artist/style lists are closed and the keyboard tab is selected.
        (requireActivity()).observeKeyboard(viewLifecycleOwner, KeyboardStateCallback { visible ->
            if (visible) {
                tabContent.visibility = View.GONE
                updateTabSelection(0)
            }
        })
        // Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
        // even if the fragment itself stays.
        viewModelTyping.statusLiveData.observe(viewLifecycleOwner,
            FunctionObserver(TypingCallback(this@AdvanceTypingFragment, 3)))
        AppUtils.combineLiveData(viewModel.statusLiveData, viewModel.pendingPurchaseLiveData)
            .observe(viewLifecycleOwner, FunctionObserver(TypingCallback(this@AdvanceTypingFragment, 4)))
    }
    /**
     * The three groups are indexed 0, 1 and 2; every view in the group whose index equals selected
     * gets isSelected true and all others false. For example selected = 1 selects btnArtists,
     * tvArtists and tvRandom, and any value outside 0..2 leaves every view unselected.
     */
    fun updateTabSelection(selected: Int) = with(binding){
        val tabs = listOf(
            listOf(icArtists),
            listOf(btnArtists, tvArtists, tvRandom), // Tab 2: Artist
            listOf(btnStyles, icStyle, tvButtonQuick)  // Tab 3: Style
        )
        for ((index, tab) in tabs.withIndex()) {
            val isSelected = selected == index
            for (view in tab) {
                view.isSelected = isSelected
            }
        }
    }
    override fun onDestroy() {
        advancedParent?.let {
            (it as AdvancedFragment).binding.actionButton.visibility = View.VISIBLE
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Only when the parent is a GenerateMainFragment whose own parent is a HomeFragment is the
        // bottom bar shown again; any other nesting makes the safe casts yield null and nothing
        // changes.
        val fragment = parentFragment as? GenerateMainFragment
        (fragment?.parentFragment as? HomeFragment)?.binding?.run {
            bottomBar.visibility = View.VISIBLE
        }
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun AdvanceTypingFragment.startGenerate(hasYourImage: Boolean = false) {
            activity?.let { setFreeMode(it, false) }
            AppUtils.hideKeyboard(this@startGenerate)
            ResultFragment.newInstance(GenerateData(prompt = binding.edtGenerate.text.toString(),
                seed = Random().nextInt(Int.MAX_VALUE).toLong()), hasYourImage).apply {
                onProcessStart = generateCallback
                onProcessEnd = cancelCallback
            }.let {
                this@startGenerate.addFragment(it)
            }
        }
    }
}
