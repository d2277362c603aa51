/*
 * Runs one paywall button by its type code: navigation, a purchase, a legal page, the store's
 * subscription page or the sign-in dialog. Each instance is bound to one fragment and one code,
 * and it reads the fragment's state only when invoked, so the plan selection at tap time decides
 * the purchase.
 */
package app.subscribe

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeOnBoardingFragment
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

/**
 * Buttons of the onboarding paywall, as SubscribeAction does them for the paywall sheet: 0 closes
 * the paywall and goes Home, 1 buys the selected plan, 2 opens the terms, 3 the privacy policy,
 * 4 the store's subscription management, and any other value the sign-in dialog.
 */
class OnBoardingClickListener(
    val fragment: SubscribeOnBoardingFragment,
    val type: Int
) : () -> Unit {
    override fun invoke() {
        when (type) {
            0 -> fragment.navigateToHome()

            // The analytics event is logged before the purchase starts. It is skipped silently
            // when the host is not a MainActivity or has no analytics.
            1 -> {
                (fragment.activity as? MainActivity)?.analytics?.logEvent("start_subscription", Bundle())
                // The weekly option's selection picks the plan; otherwise yearly is bought.
                fragment.subscribeViewModel.purchaseSubscription(
                    fragment.requireActivity(),
                    if (fragment.binding.weeklyPrice.isSelected) "weekly" else "yearly"
                )
            }

            2 -> fragment.openWebView("Terms of service", AppUtils.getTermsOfUseUrl(fragment.requireContext()))

            3 -> fragment.openWebView("Privacy policy", AppUtils.getPrivacyPolicyUrl(fragment.requireContext()))

            4 -> {
                // startActivity throws ActivityNotFoundException when no app can handle the view
                // intent, so that case becomes a short toast instead of a crash.
                try {
                    fragment.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"))
                    )
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(fragment.requireContext(), "Cant open the browser", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }
            }

            else -> {
                // Signed-in users have nothing to sign in to.
                if (Firebase.auth.currentUser == null) showSignInDialog(fragment)
            }
        }
    }
}
