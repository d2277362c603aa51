/*
 * Acts as a state callback whose kind decides how to read the untyped value. Kind 0 unpacks ad,
 * pro and status data and may prompt a subscription; the other kinds mostly forward a Boolean to
 * updateBannerVisibility.
 */
package app.home

import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.utils.StatusAndroidId
import com.android.billingclient.api.ProductDetails

class HomeStateListener(private val fragment: HomeFragment, private val kind : Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when(kind){
            0 -> {
                // Expects a Pair whose first item is a Pair of two Booleans and whose second item
                // is a StatusAndroidId; any other shape throws ClassCastException.
                val (adActive, pro) = (p1 as Pair<*, *>).first as Pair<Boolean, Boolean>
                fragment.adDisabled = adActive
                val canHide: Boolean = pro
                val type = p1.second as StatusAndroidId
                // Shows the prompt only when every flag allows it. Clearing initialized afterwards
                // stops it from showing again until the fragment sets the flag once more.
                if (!fragment.showRating && !fragment.fromOnboarding && type == StatusAndroidId.NO_ADD && !adActive && !canHide &&
                    fragment.initialized
                ) {
                    fragment.showSubscribeDialog()
                    fragment.initialized = false
                }
                fragment.updateBannerVisibility(canHide)
            }
            1-> {
                fragment.updateBannerVisibility(p1 as Boolean)
            }
            2-> {
                p1 as ProductDetails?
            }
            else -> {
                // Any kind other than 0 or 2 expects a Boolean, as kind 1 does.
                fragment.updateBannerVisibility(p1 as Boolean)
            }
        }

    }

}
