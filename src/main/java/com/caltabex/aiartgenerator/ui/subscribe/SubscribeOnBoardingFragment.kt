/*
 * Shows an onboarding subscription paywall. It loops a bundled video through the host activity's
 * shared player, fills in cached weekly and yearly prices, and chooses between a weekly upgrade
 * label and a pricing row based on the time elapsed since first use. Each button gets a listener
 * object keyed by an index. onCreate builds the player before setupViews attaches it to the view,
 * and onDestroyView pauses and rewinds it and sets back to true the sheet flag that onCreate
 * cleared. navigateToHome and openWebView are public entry points for leaving to the home screen
 * or showing a web page dialog.
 */
package com.caltabex.aiartgenerator.ui.subscribe

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.advanced.FunctionObserver
import app.billing.SubscriptionViewModel
import app.subscribe.SubscribeCallback
import com.android.billingclient.api.ProductDetails
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.onboarding.OnBoardingMainFragment
import com.caltabex.aiartgenerator.ui.webview.WebViewFragment
import app.binding.FragmentSubscribeBinding
import app.subscription.ActivityHelper
import java.util.Calendar
import app.subscribe.OnBoardingClickListener
import app.subscribe.TabSelectListener
import app.util2.AppUtils

class SubscribeOnBoardingFragment : BaseFragment<FragmentSubscribeBinding>() {
    /** The subscription's details, once they arrive (read by the purchase-result handler). */
    var subscribePlanAdapter: ProductDetails? = null

    /**
     * Both this delegate and the private one below use this fragment's ViewModelStore with the
     * same default key, so they resolve to one shared instance.
     */
    val subscribeViewModel: SubscriptionViewModel by viewModels()
    private val viewModel: SubscriptionViewModel by viewModels()

    private val auth: FirebaseAuth = Firebase.auth

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentSubscribeBinding {
        return FragmentSubscribeBinding.inflate(inflater, container)
    }

    override fun setupViews() {
        subscribeViewModel.endBillingConnection()

        // The two observers differ only in the index passed to SubscribeCallback, and both are
        // tied to the view lifecycle, so they detach in onDestroyView.
        subscribeViewModel.subscriptionsLiveData.observe(viewLifecycleOwner, FunctionObserver(SubscribeCallback(this, 0)))

        subscribeViewModel.statusLiveData.observe(viewLifecycleOwner, FunctionObserver(SubscribeCallback(this, 1)))

        val yearlyPrice = binding.yearlyPrice
        val weeklyPrice = binding.weeklyPrice

        val priceLinear = binding.pricingRow
        val priceWeekly = binding.priceWeeklyLabel

        // This depends on onCreate having already built the activity's player, because onCreate
        // runs before the view is created.
        binding.videoPlayer.player = (activity as? MainActivity)?.player

        // getPreferences reads the activity-private preference file. A missing key, or no attached
        // activity, leaves an empty string, which is formatted into the price texts as is.
        val priceWeekText = activity?.getPreferences(Context.MODE_PRIVATE)?.getString("PRICE_WEEK", "")
        val priceYearText = activity?.getPreferences(Context.MODE_PRIVATE)?.getString("PRICE_YEAR", "")

        val priceWeek = priceWeekText ?: ""
        val priceYear = priceYearText ?: ""

        binding.priceWeeklyText.setText(getString(R.string.txt_price_subs_week, priceWeek.toString()))
        binding.priceYearlyText.setText(getString(R.string.txt_price_subs_year, priceYear.toString()))
        priceWeekly.setText(getString(R.string.txt_price_upgrade_weekly, priceWeek.toString()))

        // Without an activity both values fall back to 0. The check below then becomes now - 0 <
        // 0, which is false, so the pricing row is shown.
        val timeFirstUsing = activity?.let { ActivityHelper.getTimeFirstUsing(it) } ?: 0L
        val timeShowYearly = activity?.let { ActivityHelper.getShowYearlyAtSecond(it) } ?: 0L

        // Show the weekly upgrade label until timeShowYearly seconds have passed since timeFirstUsing
        if(Calendar.getInstance().timeInMillis / 1000 - timeFirstUsing < timeShowYearly) {
            priceWeekly.visibility = View.VISIBLE
            priceLinear.visibility = View.GONE
        } else {
            priceWeekly.visibility = View.GONE
            priceLinear.visibility = View.VISIBLE
        }

        // Every button shares one listener class, and the index chooses the action. Indexes 0 to 5
        // are each used once in this method.
        AppUtils.bindClickAction(binding.closeButton, OnBoardingClickListener(this, 0))
        AppUtils.bindClickAction(binding.buyButton, OnBoardingClickListener(this, 1))

        AppUtils.bindClickAction(binding.termsButton, OnBoardingClickListener(this, 2))
        AppUtils.bindClickAction(binding.privacyButton, OnBoardingClickListener(this, 3))

        binding.subCenterButton.apply {
            AppUtils.bindClickAction(this, OnBoardingClickListener(this@SubscribeOnBoardingFragment, 4))
        }

        // Listeners
        weeklyPrice.isSelected = true
        yearlyPrice.isSelected = false

        TabSelectListener(binding, 2).apply {
            weeklyPrice.setOnClickListener(this)
        }

        TabSelectListener(binding, 3).apply {
            yearlyPrice.setOnClickListener(this)
        }

        AppUtils.bindClickAction(binding.signInButton, OnBoardingClickListener(this, 5))
    }

    /**
     * This does nothing unless the parent fragment is an OnBoardingMainFragment, because the
     * replacement goes through that parent.
     */
    fun navigateToHome() {
        (parentFragment as? OnBoardingMainFragment)?.apply {
            val fragment = HomeFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("IS_SHOW_RATING", true)
                    putBoolean("IS_FROM_ONBOARDING", false)
                }
            }

            replaceFragment(fragment)
        }
    }
    /**
     * The name argument is stored as the URL. The page opens as a dialog on the parent's fragment
     * manager, tagged with the class's simple name.
     */
    fun openWebView(titleScreen: String, name: String) {
        val webViewFragment = WebViewFragment().apply {
            arguments = Bundle().apply {
                putString("URL_STRING", name)
                putString("TITLE", titleScreen)
            }
        }
        webViewFragment.show(parentFragmentManager, WebViewFragment::class.simpleName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This flag is cleared while the paywall exists and set back to true in onDestroyView.
        com.bumptech.glide.SubscribeSheetFlag.canOpen = false

        (activity as? MainActivity)?.apply {
            // Any earlier player is released before a new one replaces it on the activity, so only
            // one instance stays live.
            player?.release()
            player = ExoPlayer.Builder(this).build()
            val mediaItem = MediaItem.fromUri(Uri.parse("android.resource://$packageName/${R.raw.paywall_splash}"))
            player?.let {
                it.addMediaItem(mediaItem)
                it.prepare()
                it.playWhenReady = true
                // REPEAT_MODE_ONE loops the single video, and playWhenReady starts it as soon as
                // preparation ends.
                it.repeatMode = Player.REPEAT_MODE_ONE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        com.bumptech.glide.SubscribeSheetFlag.canOpen = true

        (activity as? MainActivity)?.apply {
            // The player is paused and rewound here, not released, so it stays on the activity
            // until the next onCreate replaces it.
            player?.let {
                it.pause()
                it.seekTo(0)
            }
        }
    }
}
