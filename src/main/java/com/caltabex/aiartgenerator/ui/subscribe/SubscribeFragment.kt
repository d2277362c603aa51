/*
 * A full-height subscription sheet that cannot be cancelled. It shows the weekly and yearly prices
 * stored in the host activity's preferences and fills them in again on each subscriptionsLiveData
 * emission. It chooses between a single weekly label and a two-option pricing row by comparing the
 * time since first use with a threshold. Subscription, purchase and status LiveData go to
 * SubscribeResultHandler with different codes, and the buy and sign-in buttons go through
 * SubscribeAction. It borrows MainActivity's player: it plays on create, attaches to the video
 * view, and pauses and rewinds when the view is destroyed.
 */
package com.caltabex.aiartgenerator.ui.subscribe

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import app.billing.SubscriptionViewModel
import app.binding.FragmentSubscribeBinding
import app.subscription.ActivityHelper
import app.subscribe.SubscribeAction
import app.subscribe.SubscribeResultHandler
import app.util2.AppUtils
import app.util2.AppUtils.bindClickAction
import app.util2.AppUtils.combineLiveData
import com.android.billingclient.api.ProductDetails
import com.bumptech.glide.SubscribeSheetFlag
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.webview.WebViewFragment
import java.util.Calendar

class SubscribeFragment : BottomSheetDialogFragment() {
    val viewModel: SubscriptionViewModel by viewModels()
    private val subscribeViewModel: SubscriptionViewModel by viewModels()
    private val auth: FirebaseAuth = Firebase.auth

    lateinit var binding: FragmentSubscribeBinding

    var billingHelper: ProductDetails? = null
    /** Told the purchase result: true once a subscription is active, false when none is. */
    var purchaseHelper: ((Boolean) -> Any?)? = null

    /**
     * Starts the host's shared player even before the view exists; a host that is not MainActivity
     * is left alone.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as? MainActivity)?.player?.play()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSubscribeBinding.inflate(inflater, container)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Sets the shared SubscribeSheetFlag.canOpen back to true whenever this sheet's view goes
        // away.
        SubscribeSheetFlag.canOpen = true
        (activity as? MainActivity)?.let { mainActivity ->
            mainActivity.player?.pause()
            // Rewinding here means the next sheet that attaches this player starts the video from
            // the beginning.
            mainActivity.player?.seekTo(0)
        }
    }

    override fun onDetach() {
        // Clears the no-limits window flag set in onViewCreated, so the activity's window lays out
        // normally again once the sheet is gone.
        activity?.let { it.window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Skipping the collapsed state makes the sheet open, and stay, at full height. The layout's
        // parts sit between percent guidelines, so the sheet's frame takes the screen's height.
        with(dialog as? BottomSheetDialog) {
            this?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
            this?.behavior?.setSkipCollapsed(true)
            // With dragging off, the sheet cannot be swiped down either.
            this?.behavior?.setDraggable(false)
            this?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        // Together with the non-draggable sheet, this makes closeButton's dismiss() the only way
        // out of the sheet.
        isCancelable = false
        // Lets the window draw past the system bars while the sheet is attached; onDetach undoes
        // it.
        activity?.let { it.window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
        viewModel.endBillingConnection()

        // Each emission first goes to the handler with code 0. The price texts are then re-read
        // from preferences, so they show whatever is stored after each emission.
        viewModel.subscriptionsLiveData.observe(viewLifecycleOwner) {
            SubscribeResultHandler(this, 0).invoke(it)

            activity?.run {
                val weekPrice = getPreferences(Context.MODE_PRIVATE)?.getString("PRICE_WEEK", "") ?: ""
                val yearPrice = getPreferences(Context.MODE_PRIVATE)?.getString("PRICE_YEAR", "") ?: ""
                binding.priceWeeklyText.text =
                    getString(R.string.txt_price_subs_week, weekPrice)
                binding.priceYearlyText.text =
                    getString(R.string.txt_price_subs_year, yearPrice)
                binding.priceWeeklyLabel.text =
                    getString(R.string.txt_price_upgrade_weekly, weekPrice)
            }
        }

        // The handler gets code 1 only when the pair's second value, the status, is exactly true;
        // false or null skips it.
        combineLiveData(viewModel.pendingPurchaseLiveData, viewModel.statusLiveData)
            .observe(viewLifecycleOwner) {
                if (it.second == true) {
                    SubscribeResultHandler(this, 1).invoke(it)
                }
            }

        // Unlike the combined observer above, this passes every status value to code 2, whether
        // true, false or null.
        viewModel.statusLiveData.observe(viewLifecycleOwner) {
            SubscribeResultHandler(this, 2).invoke(it)
        }

        val priceWeek = binding.weeklyPrice
        val priceYear = binding.yearlyPrice
        val baselayoutPrice = binding.pricingRow
        val baselayoutPriceWeek = binding.priceWeeklyLabel

        // The view shares the activity's player rather than owning one; the view gets null when
        // the host is not MainActivity.
        binding.videoPlayer.player = (activity as? MainActivity)?.player

        // Fills the prices at once, so they appear before subscriptionsLiveData first emits.
        val weekPrice = activity?.getPreferences(Context.MODE_PRIVATE)?.getString("PRICE_WEEK", "") ?: ""
        val yearPrice = activity?.getPreferences(Context.MODE_PRIVATE)?.getString("PRICE_YEAR", "") ?: ""
        binding.priceWeeklyText.text = getString(R.string.txt_price_subs_week, weekPrice)
        binding.priceYearlyText.text = getString(R.string.txt_price_subs_year, yearPrice)
        binding.priceWeeklyLabel.text = getString(R.string.txt_price_upgrade_weekly, weekPrice)

        val firstUsing = activity?.let { ActivityHelper.getTimeFirstUsing(it) } ?: 0L
        val showYearly = activity?.let { ActivityHelper.getShowYearlyAtSecond(it) } ?: 0L
        // Both values are compared in seconds. For example, firstUsing 1000 and current 1300 give
        // 300; with showYearly 600 only the weekly label shows, and from 600 seconds on the
        // pricing row shows. With no activity, both values are 0, so the row shows.
        val current = Calendar.getInstance().timeInMillis / 1000
        val listenOfSettingAnim = current - firstUsing

        if (listenOfSettingAnim < showYearly) {
            baselayoutPriceWeek.visibility = View.VISIBLE
            baselayoutPrice.visibility = View.GONE
        } else {
            baselayoutPriceWeek.visibility = View.GONE
            baselayoutPrice.visibility = View.VISIBLE
        }

        binding.closeButton.bindClickAction {
            dismiss()
        }

        // Buys the weekly plan while its option is selected, otherwise the yearly one.
        binding.buyButton.bindClickAction(SubscribeAction(this, 1))

        // The check uses Firebase.auth directly, the same instance as the auth field.
        binding.signInButton.bindClickAction {
            if (Firebase.auth.currentUser == null) {
                // Signed-out users go to SubscribeAction code 5; signed-in users get a
                // confirmation before signing out.
                SubscribeAction(this, 5).invoke()
            } else {
                confirmSign(requireContext(), "Sign Out")
            }
        }

        binding.termsButton.bindClickAction {
            showWebPage("Terms of use ", AppUtils.getTermsOfUseUrl(requireContext()))
        }

        binding.privacyButton.bindClickAction {
            showWebPage("Privacy Policy", AppUtils.getPrivacyPolicyUrl(requireContext()))
        }

        binding.subCenterButton.bindClickAction {
            Intent(Intent.ACTION_VIEW).apply {
                data = android.net.Uri.parse("https://play.google.com/store/account/subscriptions")
                clipData = ClipData.newPlainText("", data!!.toString())
                startActivity(this)
            }
        }

        // Weekly starts selected, and the two listeners below keep exactly one of the pair
        // selected at a time.
        priceWeek.isSelected = true
        priceYear.isSelected = false

        priceWeek.setOnClickListener {
            priceWeek.isSelected = true
            priceYear.isSelected = false
        }

        priceYear.setOnClickListener {
            priceYear.isSelected = true
            priceWeek.isSelected = false
        }
    }

    /** Asks to confirm, then signs the user out. */
    private fun confirmSign(context: Context, title: String) {
        // The positive button reuses the title as its label. Confirming also sets MainActivity's
        // isSignedIn to false, and Cancel closes the dialog without doing anything.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setPositiveButton(title) { _, _ ->
                auth.signOut()
                (activity as? MainActivity)?.isSignedIn = false
            }
            .setNegativeButton(getString(R.string.txt_cancel), null)
            .show()
    }

    /**
     * Passes the URL and title as arguments under the keys URL_STRING and TITLE. It then shows the
     * WebViewFragment through the parent fragment manager, tagged with its simple class name.
     */
    fun showWebPage(title: String, url: String){
        val fragmentWebView = WebViewFragment()
        val bundle = Bundle()
        bundle.putString("URL_STRING", url)
        bundle.putString("TITLE", title)
        fragmentWebView.arguments = bundle
        fragmentWebView.show(parentFragmentManager, WebViewFragment::class.simpleName)
    }
}
