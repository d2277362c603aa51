/*
 * Shows a full-height, fixed bottom sheet with the user's stored credit balance, which is read
 * through ActivityHelper from the host activity, and offers generate, upgrade, close or buy
 * actions. refreshCredits redraws the sheet from the stored count. At zero credits it either
 * starts a UiCountDownTimer toward the stored refill time or refills at once. refillCredits adds
 * the FREE_CREDIT_OVERRIDE amount, clears the refill time, raises the refill counter, logs and
 * saves the totals, then redraws. The IS_OPEN_POPUP_CREDITS preference and isDialogOpen are true
 * from onViewCreated until onDestroyView, and dismiss cancels any running countdown.
 */
package com.caltabex.aiartgenerator.ui.dialog.creadits

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.billing.SubscriptionViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.main.MainActivity
import app.credits.CreditsUpdater
import app.credits.CreditsPurchaseHandler
import databinding.PopupCreditBinding
import app.util2.AppUtils.bindClickAction
import app.preview.UiCountDownTimer
import app.subscription.ActivityHelper.getCredits
import app.subscription.ActivityHelper.getRefillCount
import app.subscription.ActivityHelper.getTimeFirstUsing
import app.subscription.ActivityHelper.getTimeRefill
import app.subscription.ActivityHelper.setCredits
import app.subscription.ActivityHelper.setRefillCount
import app.subscription.ActivityHelper.setTimeRefill
import java.util.Calendar

/**
 * Each callback runs before the sheet dismisses itself. When a callback is null, its button only
 * closes the sheet.
 */
class CreditsPopup(
    val onGenerate: (() -> Unit)?,
    val onUpgrade: (() -> Unit)?,
) : BottomSheetDialogFragment() {
    /**
     * Assigned in onCreateView, so refreshCredits and setButtonsEnabled must not run before the
     * view exists.
     */
    lateinit var binding: PopupCreditBinding

    /**
     * Set only when refreshCredits starts a countdown, and cancelled in dismiss.
     */
    var countDownTimer: UiCountDownTimer? = null
    var remainingSeconds = 0.0
    var isDialogOpen = false
    /** A credits pack purchase launched from this sheet awaits its result. */
    var isPurchasing = false
    /**
     * refillCredits uses it to save the new totals.
     */
    val creditsViewModel by viewModels<CreditsUpdater>()
    private val viewModel by viewModels<SubscriptionViewModel>()

    /**
     * A fragment recreated by the system is built through this constructor, so both callbacks are
     * null then.
     */
    constructor() : this(null, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // A transparent, undimmed window lets the sheet's own layout draw everything. Because the
        // dialog is not cancelable, only the buttons can close it.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.window?.setDimAmount(0f)
        dialog?.setCancelable(false)
        binding = PopupCreditBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onDestroyView() {
        // Clears the open flag that onViewCreated set; apply writes asynchronously.
        activity?.getPreferences(Context.MODE_PRIVATE)?.edit()?.apply {
            putBoolean("IS_OPEN_POPUP_CREDITS", false)
            apply()
        }
        isDialogOpen = false
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val h = (dialog as? BottomSheetDialog)?.behavior
        // The sheet may grow to the whole physical screen height, and with skipCollapsed it opens
        // straight to expanded.
        val heightPx = Resources.getSystem().displayMetrics.heightPixels
        h?.maxHeight = heightPx
        h?.skipCollapsed = true
        h?.state = BottomSheetBehavior.STATE_EXPANDED
        // Swiping cannot close the sheet either.
        h?.isDraggable = false

        activity?.getPreferences(Context.MODE_PRIVATE)?.edit()?.apply {
            putBoolean("IS_OPEN_POPUP_CREDITS", true)
            apply()
        }
        isDialogOpen = true

        refreshCredits()

        bindClickAction(binding.btnUpgrade) {
            onUpgrade?.invoke()
            dismiss()
        }

        bindClickAction(binding.btnClose) {
            dismiss()
        }

        bindClickAction(binding.btnGenerate) {
            onGenerate?.invoke()
            dismiss()
        }

        bindClickAction(binding.btnBuyCredits) {
            // A missing activity counts as zero, which takes the purchase branch.
            val count = activity?.let { getCredits(it) } ?: 0
            // With credits left, this button only closes the sheet; at zero it buys the credits
            // pack (its price is the button's label), and the buttons wait for the result.
            if (count == 0) {
                // The buttons are disabled only when purchaseCredits returns true.
                isPurchasing = viewModel.purchaseCredits(activity)
                setButtonsEnabled(!isPurchasing)
            } else {
                dismiss()
            }
        }

        viewModel.endBillingConnection()
        // The credits pack's details give the price label; a finished pack purchase adds 10 credits
        // while the sheet is open; a failed purchase re-enables the buttons.
        viewModel.purchasesLiveData.observe(viewLifecycleOwner, Observer(CreditsPurchaseHandler(this, 0)))
        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer(CreditsPurchaseHandler(this, 1)))
        viewModel.loadingLiveData.observe(viewLifecycleOwner, Observer(CreditsPurchaseHandler(this, 2)))
    }


    fun refreshCredits() {
        if (context == null) return
        val count = activity?.let { getCredits(it) } ?: 0


        binding.tvSubTitle.text = getString(R.string.txt_sub_title_credits_popup, count)

        // The first count visible icons are enabled and the rest disabled; for example, count 2
        // with three icons visible enables two of them. The filter reads visibility before the
        // changes below, so it sees the state from the layout or from the previous call.
        listOf(binding.creditOne, binding.creditTwo, binding.creditThree)
            .filter { it.isVisible }
            .forEachIndexed { index, imageView ->
                imageView.isEnabled = index < count
            }

        binding.btnUpgrade.setBackgroundResource(
            if (count == 0) R.drawable.bg_btn_popup_sub
            else R.drawable.bg_btn_generate_credits
        )

        binding.tvUpgrade.isSelected = count == 0
        binding.iconUpgrade.visibility = if (count == 0) View.VISIBLE else View.INVISIBLE


        if (count != 0) {
            binding.btnBuyCredits.visibility = View.GONE
            binding.btnGenerate.visibility = View.VISIBLE
            binding.layoutRefillTimer.visibility = View.GONE
            // Above three credits, the number is shown beside a single icon; for example, count 7
            // shows "7" next to creditOne.
            if(count > 3){
                binding.tvNumberCredits.text = count.toString()
                binding.layoutNumberCredits.visibility = View.VISIBLE
                binding.creditTwo.visibility = View.INVISIBLE
                binding.creditThree.visibility = View.INVISIBLE
            }
            else {
                binding.layoutNumberCredits.visibility = View.GONE
                binding.creditTwo.visibility = View.VISIBLE
                binding.creditThree.visibility = View.VISIBLE
            }
        } else {
            binding.btnBuyCredits.visibility = View.VISIBLE
            binding.btnGenerate.visibility = View.GONE
            // A refill is offered only while the stored refill counter is at most 5. Without an
            // activity the counter defaults to 6, which blocks the refill.
            val isAllowed = (activity?.let { getRefillCount(it) } ?: 6) <= 5
            val refillTime = activity?.let { getTimeRefill(it) } ?: 0L
            binding.layoutRefillTimer.visibility = if (isAllowed && refillTime > 0) View.VISIBLE else View.GONE

            if (isAllowed && refillTime > 0) {
                val timeRefill = activity?.let { getTimeRefill(it) } ?: 0L
                if (timeRefill != 0L) {
                    // Milliseconds left until the refill. For example, a refill time 90000 ms
                    // ahead starts a 90 s countdown.
                    val remaining = timeRefill - Calendar.getInstance().timeInMillis

                    // Anything under one second counts as due, including times already past.
                    if (remaining < 1000) {
                        // refillCredits sets the refill time to 0 before it calls refreshCredits
                        // again, so this branch cannot repeat.
                        refillCredits()
                    } else {
                        countDownTimer = UiCountDownTimer(this, remaining).also { it.start() }
                    }
                }
            }
        }
    }

    fun refillCredits() {
        val count = activity?.let { getCredits(it) } ?: 0
        // If the preference is absent, nothing is added, but the refill time is still cleared and
        // the counter still rises.
        val overrideCount =  activity?.getPreferences(Context.MODE_PRIVATE)?.getInt("FREE_CREDIT_OVERRIDE", 0) ?: 0
        val newCount = count + overrideCount
        activity?.let { setCredits(it, newCount) }
        activity?.let { setTimeRefill(it, 0L) }
        var refillCount =  activity?.let { getRefillCount(it) } ?: 5
        // For example, a counter of 5 becomes 6, so the next zero-credit view shows no timer.
        refillCount += 1
        activity?.let { setRefillCount(it, refillCount) }
        (activity as? MainActivity)?.analytics?.logEvent("auto_refill_credit", Bundle())
        context?.let { ctx ->
            val deviceId = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
            val timeFirstUsing = activity?.let { getTimeFirstUsing(it) } ?: 0L
            creditsViewModel.saveCredits(newCount, refillCount, timeFirstUsing, deviceId)
        }

        refreshCredits()
    }

    /** The refill countdown reached zero: the free credits are added now. */
    fun onCountdownFinished() {
        // The countdown can finish after the fragment has left its context.
        if (context == null) return
        refillCredits()
    }

    /**
     * Close is disabled too. Since the sheet cannot be cancelled, the user stays on it until the
     * purchase observers re-enable the buttons.
     */
    fun setButtonsEnabled(isEnable: Boolean) {
        binding.btnClose.isEnabled = isEnable
        binding.btnUpgrade.isEnabled = isEnable
        binding.btnGenerate.isEnabled = isEnable
        binding.btnBuyCredits.isEnabled = isEnable
    }

    override fun dismiss() {
        // Cancelling first stops the timer from calling back into a closed sheet.
        countDownTimer?.cancel()
        super.dismiss()
    }
}
