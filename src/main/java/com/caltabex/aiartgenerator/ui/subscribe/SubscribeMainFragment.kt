/*
 * Runs a subscription paywall: a bundled video loops behind weekly and yearly price options, and
 * the buy button starts a purchase of whichever option is selected. Prices read from the activity
 * preferences fill the text at setup. Once subscriptionsLiveData delivers ProductDetails, the
 * observer replaces those prices and passes them to ActivityHelper. The same ProductDetails is
 * kept in a field so the purchase-status observer can turn the selected plan into an analytics
 * value. The player is built in onCreate, before setupViews attaches it to the view, and onDestroy
 * releases it.
 */
package com.caltabex.aiartgenerator.ui.subscribe

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.net.toUri
import androidx.fragment.app.viewModels
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import app.advanced.FunctionObserver
import app.billing.SubscriptionViewModel
import app.binding.FragmentSubscribeBinding
import app.subscription.ActivityHelper
import com.android.billingclient.api.ProductDetails
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.webview.WebViewFragment
import app.util2.AppUtils
import app.util2.AppUtils.setOnClick

/**
 * Selection state lives only in the isSelected flags of weeklyPrice and yearlyPrice. Both the buy
 * button and the success observer read those flags to choose between the "weekly" and "yearly"
 * base plan ids.
 */
class SubscribeMainFragment : BaseFragment<FragmentSubscribeBinding>() {

    private val viewModel: SubscriptionViewModel by viewModels()

    companion object {
        const val ZERO_VALUE = 0
    }

    /**
     * Stays null until the first subscriptions emission. A purchase result that arrives before
     * then skips the value event but still navigates home.
     */
    private var productDetails: ProductDetails? = null
    private var player: ExoPlayer? = null


    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = FragmentSubscribeBinding.inflate(inflater, container)


    @SuppressLint("StringFormatInvalid")
    override fun setupViews() {
        // Setup Billing
        viewModel.endBillingConnection()
        viewModel.subscriptionsLiveData.observe(viewLifecycleOwner, FunctionObserver { productDetails ->
            productDetails as ProductDetails
            binding.apply {
                // Kept so the purchase observer can use the latest loaded details.
                this@SubscribeMainFragment.productDetails = productDetails
                // Picks the weekly offer, then the first pricing phase with a nonzero amount, so a
                // free trial is skipped. For phases of 0 and 4990000 micros, the second phase
                // supplies the currency and the formatted price. first requires an offer with that
                // base plan id to be present; a null offer list or a missing paid phase gives an
                // empty string.
                val currencyCode =
                    productDetails.subscriptionOfferDetails?.first {
                        it.basePlanId == "weekly"
                    }?.pricingPhases?.pricingPhaseList.orEmpty()
                        .find { it.priceAmountMicros != 0L }?.priceCurrencyCode.orEmpty()
                val price =
                    productDetails.subscriptionOfferDetails?.first {
                        it.basePlanId == "weekly"
                    }?.pricingPhases?.pricingPhaseList.orEmpty()
                        .find { it.priceAmountMicros != 0L }?.formattedPrice.orEmpty()

                AppUtils.saveCurrencyCode(currencyCode)

                activity?.let { ActivityHelper.setPriceWeek(it, price) }
                priceWeeklyText.text = getString(R.string.txt_price_subs_week, price.toString())

                // Runs the same lookup as the weekly price, against the "yearly" base plan.
                val priceYear = productDetails.subscriptionOfferDetails?.first {
                    it.basePlanId == "yearly"
                }?.pricingPhases?.pricingPhaseList.orEmpty()
                    .find { it.priceAmountMicros != 0L }?.formattedPrice.orEmpty()

                activity?.let { ActivityHelper.setPriceYear(it, priceYear) }
                priceYearlyText.text = getString(R.string.txt_price_subs_year, priceYear)
            }
        })
        viewModel.statusLiveData.observe(viewLifecycleOwner, FunctionObserver { isPurchase ->
            binding.apply {
                // The status value is cast to Boolean, so the view model must emit a Boolean here;
                // true means the purchase went through.
                if (isPurchase as Boolean) {
                    productDetails?.let {
                        // The plan is read from the current selection when the result arrives, not
                        // stored when the purchase was started.
                        val priceValue = AppUtils.getPriceValue(
                            context,
                            it,
                            if (weeklyPrice.isSelected) "weekly"
                            else "yearly"
                        )
                        if (activity is MainActivity) {
                            (activity as MainActivity).analytics.logEvent(
                                "start_subscription_success", Bundle().apply {
                                    putDouble("value", priceValue)
                                })
                        }
                    }
                    // Success leaves the paywall for HomeFragment, while failure only logs an
                    // event and keeps the paywall shown.
                    replaceFragment(HomeFragment())
                } else {
                    if (activity is MainActivity) {
                        (this@SubscribeMainFragment.activity as MainActivity?)!!.analytics.logEvent(
                            "start_subscription_failed", Bundle()
                        )
                    }
                }
            }
        })

        with(binding) {
            //Player
            videoPlayer.player = player
            videoPlayer.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM

            // Set price
            val priceWeek = activity?.getPreferences(MODE_PRIVATE)
                ?.getString("PRICE_WEEK", "").orEmpty()
            val priceYear = activity?.getPreferences(MODE_PRIVATE)
                ?.getString("PRICE_YEAR", "").orEmpty()
            // Stored prices fill the text right away, with an empty string when nothing was saved.
            // The subscriptions observer overwrites this text once product details arrive.
            priceWeeklyText.text = getString(R.string.txt_price_subs_week, priceWeek)
            priceYearlyText.text = getString(R.string.txt_price_subs_year, priceYear)

            closeButton.setOnClick {
                replaceFragment(HomeFragment())
            }
            buyButton.setOnClick {
                if (activity is MainActivity) {
                    (activity as MainActivity).analytics.logEvent(
                        "start_subscription", Bundle()
                    )
                }
                // Only the base plan id string is passed, chosen from the same selection flags the
                // success observer reads.
                viewModel.purchaseSubscription(
                    requireActivity(), if (weeklyPrice.isSelected)
                        "weekly" else "yearly"
                )
            }
            termsButton.setOnClick {
                openWebView("Terms of service", "https://appstudio.example/terms")
            }

            privacyButton.setOnClick {
                openWebView("Privacy policy", "https://appstudio.example/policy")
            }

            // Opens the store's subscription management page through any app that handles
            // ACTION_VIEW. When no such app exists, a short toast is shown instead.
            subCenterButton.setOnClick {
                try {
                    val uri =
                        "https://play.google.com/store/account/subscriptions".toUri()
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        requireContext(),
                        "Cant open the browser",
                        Toast.LENGTH_SHORT
                    ).show()
                    e.printStackTrace()
                }
            }

            // Weekly is the default selection each time the view is set up. The two listeners
            // below keep exactly one option selected.
            weeklyPrice.isSelected = true
            yearlyPrice.isSelected = false

            weeklyPrice.setOnClickListener {
                weeklyPrice.isSelected = true
                yearlyPrice.isSelected = false
            }
            yearlyPrice.setOnClickListener {
                weeklyPrice.isSelected = false
                yearlyPrice.isSelected = true
            }
        }
    }

    /**
     * The player belongs to the fragment rather than its view, so it survives view recreation.
     * initView attaches it to videoPlayer, and onDestroy releases it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built from requireContext, so this needs the fragment to be attached, and requireContext
        // throws otherwise.
        player = ExoPlayer.Builder(requireContext()).build()
        player?.prepare()

        // The video is addressed as an android.resource URI built from the package name and the
        // raw resource id, so it is read from the app's own resources.
        val uriVideo =
            "android.resource://${context?.packageName}/${R.raw.paywall_splash}".toUri()
        val mediaItem = MediaItem.fromUri(uriVideo)
        player?.addMediaItem(mediaItem)
        player?.playWhenReady = true

        // REPEAT_MODE_ONE replays the single item endlessly, which gives the looping background.
        player?.repeatMode = Player.REPEAT_MODE_ONE
    }

    /**
     * Shows WebViewFragment through show on the parent fragment manager, tagged with the class
     * simple name. The terms and privacy buttons each pass a label and a page URL.
     */
    private fun openWebView(name: String, url: String) {
        val webViewFragment = WebViewFragment.newInstance(name, url)
        webViewFragment.show(parentFragmentManager, WebViewFragment::class.java.simpleName)
    }

    override fun onDestroy() {
        player?.release()
        // Nulling the field after release keeps the player?. calls in this class from reaching a
        // released player.
        player = null
        super.onDestroy()
    }
}
