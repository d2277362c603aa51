/*
 * Builds and runs a home screen with five tabs over a ViewPager2 that the user cannot swipe.
 * createBinding inflates the layout and packs its required child views into a HomeBinding.
 * setupViews then links each tab button to the pager, links the header buttons to their actions,
 * and observes the subscription and home view models through HomeStateListener callbacks. onCreate
 * runs earlier, before any views exist: it reads the flags that newInstance stores, and only on a
 * plain launch it ends the billing connection and calls fetchDataFireStore with the device's
 * Android ID. updateBannerVisibility shows or hides the yearly upgrade button, and
 * showSubscribeDialog opens at most one subscribe sheet at a time through a shared flag.
 */
package com.caltabex.aiartgenerator.ui.home

import app.advanced.AdvancedDeferredTask
import app.advanced.FunctionObserver
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.viewModels
import androidx.transition.TransitionInflater
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import app.billing.SubscriptionViewModel
import app.binding.HomeBinding
import click.ClickAction
import com.bumptech.glide.SubscribeSheetFlag
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment
import com.caltabex.aiartgenerator.utils.StatusAndroidId
import app.subscription.ActivityHelper
import app.ui.lifecycle.KeyboardStateCallback
import app.util2.AppUtils.bindClickAction
import app.util2.AppUtils.combineLiveData
import app.home.HomeMenuAction
import app.home.HomePagerAdapter
import app.home.HomeStateListener
import app.util.observeKeyboard
import java.util.Calendar

class HomeFragment : BaseFragment<HomeBinding>() {

    /**
     * Assigned in setupViews; reading it before setupViews runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pagerAdapter: HomePagerAdapter

    /**
     * Filled from the fragment arguments in onCreate; false when no arguments were supplied.
     */
    var showRating = false
    var fromOnboarding = false
    /**
     * When true, updateBannerVisibility always hides the upgrade button.
     */
    var adDisabled = false

    private val homeViewModel: SubscriptionViewModel by viewModels()
    private val artViewModel: HomeViewModel by viewModels()

    var initialized = true

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): HomeBinding {
        // The view is inflated without attaching it to the container. The later cast to
        // ConstraintLayout requires the layout's root to be a ConstraintLayout, or the cast throws
        // ClassCastException.
        val view = inflater.inflate(R.layout.fragment_home, container, false)

        // Looks up a required child view, failing with the name of the missing resource
        fun <T : View> findRequiredView(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(id)
                )

        val bottomNavigation = findRequiredView<FrameLayout>(R.id.bottom_navigation)
        val btnSettings = findRequiredView<ImageView>(R.id.btn_settings)
        val btnTabAiEditor = findRequiredView<LinearLayout>(R.id.btn_tab_ai_editor)
        val btnTabAiFilter = findRequiredView<LinearLayout>(R.id.btn_tab_ai_filter)
        val btnTabDiscover = findRequiredView<LinearLayout>(R.id.btn_tab_discover)
        val btnTabGenerate = findRequiredView<LinearLayout>(R.id.btn_tab_generate)
        val btnTabYourArts = findRequiredView<LinearLayout>(R.id.btn_tab_your_arts)
        val btnUpgradeYearlyPlan = findRequiredView<ImageView>(R.id.btn_upgrade_yearly_plan)
        // These two views are only checked for presence and are not kept in the binding, so a
        // layout without them still fails here.
        findRequiredView<Guideline>(R.id.guideline8)
        val icAiEditor = findRequiredView<ImageView>(R.id.ic_ai_editor)
        val icAiFilter = findRequiredView<ImageView>(R.id.ic_ai_filter)
        val icDiscover = findRequiredView<ImageView>(R.id.ic_discover)
        val icGenerate = findRequiredView<ImageView>(R.id.ic_generate)
        val icYourArt = findRequiredView<ImageView>(R.id.ic_your_art)
        findRequiredView<FrameLayout>(R.id.layout_dot_anim)
        val layoutToolbar = findRequiredView<TableRow>(R.id.layout_toolbar)
        val tvAiEditor = findRequiredView<TextView>(R.id.tv_ai_editor)
        val tvAiFilter = findRequiredView<TextView>(R.id.tv_ai_filter)
        val tvDiscover = findRequiredView<TextView>(R.id.tv_discover)
        val tvGenerate = findRequiredView<TextView>(R.id.tv_generate)
        val tvYourArt = findRequiredView<TextView>(R.id.tv_your_art)
        val viewPager = findRequiredView<ViewPager2>(R.id.view_pager)

        // Arguments are positional, so their order must match the HomeBinding constructor;
        // swapping two views of the same type would compile and then wire the wrong widgets.
        return HomeBinding(
            view as ConstraintLayout,
            bottomNavigation,
            btnSettings,
            btnTabAiEditor,
            btnTabAiFilter,
            btnTabDiscover,
            btnTabGenerate,
            btnTabYourArts,
            btnUpgradeYearlyPlan,
            icAiEditor,
            icAiFilter,
            icDiscover,
            icGenerate,
            icYourArt,
            layoutToolbar,
            tvAiEditor,
            tvAiFilter,
            tvDiscover,
            tvGenerate,
            tvYourArt,
            viewPager
        )
    }

    override fun setupViews() {
        activity?.apply {
            // Clears the no-limits layout flag so that content is laid out inside the system bars
            // again.
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }

        bindClickAction(binding.btnSettings, HomeMenuAction(this, 0))
        bindClickAction(binding.btnUpgradeYearlyPlan, HomeMenuAction(this, 1))

        binding.viewPager.apply {
            // With swiping disabled, the page changes only through the tab buttons or through
            // code.
            isUserInputEnabled = false
            pagerAdapter = HomePagerAdapter(this@HomeFragment)
            adapter = pagerAdapter
            // Keeps one page on each side of the current one alive in memory.
            offscreenPageLimit = 1
        }

        // Rows are in the same order as buttonViews, so index i in both lists refers to the same
        // tab; ClickAction receives that index together with the whole icon table.
        val iconViews = arrayListOf<List<View>>(
            arrayListOf<View>(
                binding.icGenerate,
                binding.tvGenerate,
            ),
            arrayListOf<View>(
                binding.icAiFilter,
                binding.tvAiFilter,
            ),
            arrayListOf<View>(
                binding.icAiEditor,
                binding.tvAiEditor,
            ),
            arrayListOf<View>(
                binding.icDiscover,
                binding.tvDiscover,
            ),
            arrayListOf<View>(
                binding.icYourArt,
                binding.tvYourArt,
            )
        )

        val buttonViews = arrayListOf(
            binding.btnTabGenerate,
            binding.btnTabAiFilter,
            binding.btnTabAiEditor,
            binding.btnTabDiscover,
            binding.btnTabYourArts,
        )

        // Only the first tab starts selected, which matches the pager opening on page 0.
        iconViews[0].forEach { it.isSelected = true }

        buttonViews.forEachIndexed { index, view ->
            bindClickAction(
                view,
                ClickAction(this, index, iconViews, 2)
            )
        }

        pagerAdapter.deferredTask = AdvancedDeferredTask(7, this, iconViews)
        // The bottom navigation makes room for the keyboard while it is shown.
        requireActivity().observeKeyboard(viewLifecycleOwner, KeyboardStateCallback { visible ->
            binding.bottomNavigation.visibility = if (visible) View.GONE else View.VISIBLE
        })

        // The nested combine merges three sources, so the listener receives updates when the
        // pending purchase, the status or the repository data changes. Reading
        // lazyRepository.value forces that lazy property to initialize here.
        combineLiveData(
            combineLiveData(
                homeViewModel.pendingPurchaseLiveData,
                homeViewModel.statusLiveData
            ),
            artViewModel.lazyRepository.value
        ).observe(viewLifecycleOwner, FunctionObserver(HomeStateListener(this, 0)))

        homeViewModel.statusLiveData.observe(
            viewLifecycleOwner,
            FunctionObserver(HomeStateListener(this, 1))
        )

        homeViewModel.subscriptionsLiveData.observe(
            viewLifecycleOwner,
            FunctionObserver(HomeStateListener(this, 2))
        )
    }

    // Hàm để hiển thị Dialog khi cần
    fun showSubscribeDialog() {
        val fragmentManager = parentFragmentManager
        val fragment = SubscribeFragment()
        // The sheet and its listener are created before the flag is checked.
        fragment.purchaseHelper = HomeStateListener(this, 3)
        // The shared flag lets only one dialog be shown at a time
        if (!SubscribeSheetFlag.canOpen) {
            return
        }
        // The flag is cleared before show, so any further call returns early while the flag stays
        // false.
        SubscribeSheetFlag.canOpen = false
        fragment.show(
            fragmentManager,
            SubscribeFragment::class.simpleName
        )
    }

    fun updateBannerVisibility(isSubscribe: Boolean) {
        // If the fragment is detached, every value falls back to a default. The status becomes
        // ERROR, which keeps the button hidden.
        val statusAndroidId = activity?.let { ActivityHelper.getStatusAndroidId(it) } ?: StatusAndroidId.ERROR
        val timeFirst = activity?.let { ActivityHelper.getTimeFirstUsing(it) } ?: 0L
        val showYearlyUpgradeAtSecond = activity?.let { ActivityHelper.getShowYearlyAtSecond(it) } ?: 0L
        // The current time is converted to seconds, so timeFirst and the threshold are compared as
        // seconds. Example: timeFirst 1000, threshold 86400, now 50000 gives 49000, which is less
        // than 86400, so the button stays hidden. With both values at 0, isTimeToShow is true at
        // once.
        val currentTime = Calendar.getInstance().timeInMillis / 1000
        val isTimeToShow = (currentTime - timeFirst) >= showYearlyUpgradeAtSecond

        // All four conditions must hold: status NO_ADD, ads not disabled, no subscription, and the
        // delay elapsed. Otherwise the button is set to GONE.
        if (statusAndroidId == StatusAndroidId.NO_ADD
            && adDisabled.not() && isSubscribe.not() && isTimeToShow
        ) {
            binding.btnUpgradeYearlyPlan.visibility = View.VISIBLE
        } else {
            binding.btnUpgradeYearlyPlan.visibility = View.GONE
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Nhận argument
        arguments?.let {
            // The keys must match the ones written in newInstance. A missing key reads as false.
            showRating = it.getBoolean("IS_SHOW_RATING", false)
            fromOnboarding = it.getBoolean("IS_FROM_ONBOARDING", false)
        }

        // Apply transition đơn giản cho transaction
        context?.let {
            // Both transitions are a 200 ms fade. The safe call skips setDuration if inflation
            // returns null.
            exitTransition =
                TransitionInflater.from(it).inflateTransition(android.R.transition.fade)
                    ?.setDuration(200)
            enterTransition =
                TransitionInflater.from(it).inflateTransition(android.R.transition.fade)
                    ?.setDuration(200)
        }

        // Only a plain launch gets here: not coming from onboarding, not showing the rating, and
        // with a context attached.
        if (!fromOnboarding && !showRating && context != null) {
            homeViewModel.endBillingConnection()

            val androidId = Settings.Secure.getString(
                requireContext().contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // This can be null when there is no activity; it is passed on unchanged.
            val statusAndroidId = activity?.let { ActivityHelper.getStatusAndroidId(it) }
            artViewModel.fetchDataFireStore(androidId, statusAndroidId)
        }
    }


    companion object {
        /** Home after onboarding: no plain-launch paywall or status fetch. */
        fun newInstance(isFromOnBoarding: Boolean = false, isShowRating: Boolean = false): HomeFragment {
            // The flags are stored in the arguments Bundle, so they survive fragment recreation
            // and onCreate can read them back.
            return HomeFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("IS_SHOW_RATING", isShowRating)
                    putBoolean("IS_FROM_ONBOARDING", isFromOnBoarding)
                }
            }
        }
    }
}
