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
import billing.ProductDetails
import callbacks.ViewModelCallback
import com.bumptech.glide.e_2
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.webview.WebViewFragment
import app.util2.AppUtils
import app.util2.AppUtils.setOnClick
import databinding.FragmentSubscribeMainBinding
import navigation.HomeFragmentFactory

class SubscribeMainFragment : BaseFragment<FragmentSubscribeMainBinding>() {

    private val viewModel: SubscribeViewModel by viewModels()

    companion object {
        const val ZERO_VALUE = 0
    }

    private var productDetails: ProductDetails? = null
    private var player: ExoPlayer? = null


    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = FragmentSubscribeMainBinding.inflate(inflater, container)


    @SuppressLint("StringFormatInvalid")
    override fun setupViews() {
        // Setup Billing
        viewModel.billingClient.startConnection(ViewModelCallback(viewModel, 5))
        viewModel.productSubs.observe(viewLifecycleOwner) { productDetails ->
            binding.apply {
                // Kept so the purchase observer and the buy button can use the latest loaded
                // details.
                this@SubscribeMainFragment.productDetails = productDetails
                val currencyCode =
                    productDetails.subscriptionOffers?.first {
                        it.basePlanId == "weekly"
                    }?.offerDetails?.phases.orEmpty()
                        .find { it.priceAmountMicros != 0L }?.currencyCode.orEmpty()
                val price =
                    productDetails.subscriptionOffers?.first {
                        it.basePlanId == "weekly"
                    }?.offerDetails?.phases.orEmpty()
                        .find { it.priceAmountMicros != 0L }?.formattedPrice.orEmpty()

                AppUtils.saveCurrencyCode(currencyCode)

                activity?.let { e_2.t(it, price) }
                tvPriceWeek.text = getString(R.string.txt_price_subs_week, price.toString())

                // Same rule as the weekly lookup: first throws if no offer has base plan "yearly".
                val priceYear = productDetails.subscriptionOffers?.first {
                    it.basePlanId == "yearly"
                }?.offerDetails?.phases.orEmpty()
                    .find { it.priceAmountMicros != 0L }?.formattedPrice.orEmpty()

                activity?.let { e_2.u(it, priceYear) }
                tvPriceYear.text = getString(R.string.txt_price_subs_year, priceYear)
            }
        }
        viewModel.getIsPurchases().observe(viewLifecycleOwner) { isPurchase ->
            binding.apply {
                if (isPurchase) {
                    // If details have not loaded yet, no success event is logged, but the screen
                    // still navigates away.
                    productDetails?.let {
                        val priceValue = AppUtils.getPriceValue(
                            context,
                            it,
                            if (viewWeekly.isSelected) "weekly"
                            else "yearly"
                        )
                        if (activity is MainActivity) {
                            (activity as MainActivity).analytics.logEvent(
                                "start_subscription_success", Bundle().apply {
                                    putDouble("value", priceValue)
                                })
                        }
                    }
                    navigate(HomeFragmentFactory.getCoinFragment(backToNativeHome = true))
                } else {
                    // On failure the screen stays open so the user can retry.
                    if (activity is MainActivity) {
                        (this@SubscribeMainFragment.activity as MainActivity?)!!.analytics.logEvent(
                            "start_subscription_failed", Bundle()
                        )
                    }
                }
            }
        }

        with(binding) {
            //Player
            playerView.player = player
            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM

            // Set price
            val priceWeek = activity?.getPreferences(MODE_PRIVATE)
                ?.getString("PRICE_WEEK", "").orEmpty()
            val priceYear = activity?.getPreferences(MODE_PRIVATE)
                ?.getString("PRICE_YEAR", "").orEmpty()
            tvPriceWeek.text = getString(R.string.txt_price_subs_week, priceWeek)
            tvPriceYear.text = getString(R.string.txt_price_subs_year, priceYear)

            btnClose.setOnClick {
                navigate(HomeFragmentFactory.getCoinFragment(backToNativeHome = true))
            }
            btnBuy.setOnClick {
                if (activity is MainActivity) {
                    (activity as MainActivity).analytics.logEvent(
                        "start_subscription", Bundle()
                    )
                }
                // The plan id follows the selection state; any state other than weekly selected
                // buys yearly.
                viewModel.launchPurchaseFlow(
                    requireActivity(), productDetails, if (viewWeekly.isSelected)
                        "weekly" else "yearly"
                )
            }
            btnTermsOfService.setOnClick {
                openWebView("Terms of service", "https://appstudio.example/terms")
            }

            btnPrivacyPolicy.setOnClick {
                openWebView("Privacy policy", "https://appstudio.example/policy")
            }

            btnSubCenter.setOnClick {
                // Without an app for ACTION_VIEW, startActivity throws; a toast is shown instead
                // of crashing.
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

            // Weekly is the default, and each click handler clears the other view, so exactly one
            // plan is selected.
            viewWeekly.isSelected = true
            viewYearly.isSelected = false

            viewWeekly.setOnClickListener {
                viewWeekly.isSelected = true
                viewYearly.isSelected = false
            }
            viewYearly.setOnClickListener {
                viewWeekly.isSelected = false
                viewYearly.isSelected = true
            }
        }
    }

    /**
     * The player belongs to the fragment rather than its view, so it survives view recreation.
     * initView attaches it to playerView, and onDestroy releases it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        player = ExoPlayer.Builder(requireContext()).build()
        player?.prepare()

        val uriVideo =
            "android.resource://${context?.packageName}/${R.raw.video_subscribe}".toUri()
        val mediaItem = MediaItem.fromUri(uriVideo)
        player?.addMediaItem(mediaItem)
        player?.playWhenReady = true

        // Loops the single item for as long as the screen is shown.
        player?.repeatMode = Player.REPEAT_MODE_ONE
    }

    private fun openWebView(name: String, url: String) {
        val webViewFragment = WebViewFragment.newInstance(name, url)
        webViewFragment.show(parentFragmentManager, WebViewFragment::class.java.simpleName)
    }

    override fun onDestroy() {
        // Nulled after release so later calls through player? do nothing.
        player?.release()
        player = null
        super.onDestroy()
    }
}
