/*
 * Observed values are routed to the Generate fragment. Kind 2 ignores its value. Any other kind
 * expects a Pair and acts once per pending quick generate. GenerateFragment.isPending is the
 * shared state between the fragment and this observer. It is cleared before acting, so a repeated
 * billing pair cannot start a second generation.
 */
package generate

import app.subscription.ActivityHelper
import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.generate.GenerateFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment

/**
 * Observers of the Generate tab. 2: the device status arrived (the activity's bottom bar hides).
 * 3: the billing pair (subscribed, lifetime purchase) after a quick generate of an unlisted
 * device: either one generates at once; otherwise the credits popup offers "generate with a
 * credit" or "upgrade" (the paywall; a purchase there generates too).
 */
class ResultCallback(
    private val fragment: GenerateFragment,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            2 -> fragment.hideBottomBar()

            else -> {
                // A value that is not a Pair is dropped before isPending is read, so the pending
                // request is still waiting for the real pair.
                val pair = p1 as? Pair<*, *> ?: return
                if (!fragment.isPending) return
                fragment.isPending = false
                if (pair.first == true || pair.second == true) {
                    GenerateFragment.openResult(fragment, false, 0)
                } else {
                    offerCredits()
                }
            }
        }
    }

    /** Unpaid: the credits popup, "generate with a credit" or "upgrade" (also the typing screen's dismissCallback). */
    fun offerCredits() {
        AppUtils.showCreditsPopup(
            fragment,
            { GenerateFragment.openResult(fragment, true, 0) },
            { showSubscribe() }
        )
    }

    private fun showSubscribe() {
        val subscribeFragment = SubscribeFragment()
        // The paywall reports its outcome here. Only true starts a generation, and it does not
        // spend a credit (withCredit false).
        subscribeFragment.purchaseHelper = { purchased: Any? ->
            if (purchased == true) GenerateFragment.openResult(fragment, false, 0)
        }
        // The shared flag is set to false before the sheet is shown. While it stays false, no
        // further sheet opens from here, so repeated taps cannot stack sheets.
        if (com.bumptech.glide.SubscribeSheetFlag.canOpen) {
            com.bumptech.glide.SubscribeSheetFlag.canOpen = false
            subscribeFragment.show(fragment.parentFragmentManager, SubscribeFragment::class.simpleName)
        }
    }
}
