package app.billing

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingFlowParams
import com.caltabex.aiartgenerator.billing.BillingClientLifecycle
import com.caltabex.aiartgenerator.utils.PurchaseType

class BillingFlowLauncher(val billingManager: BillingClientLifecycle) {

    companion object {
        /**
         * Volatile makes a write to INSTANCE visible to other threads right away.
         */
        @Volatile
        var instance: BillingFlowLauncher? = null
    }

    /**
     * Lance le flux de facturation
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams, purchaseType: PurchaseType) {
        // Vérifiez que le BillingClient est prêt avant de lancer le flux de facturation
        val billingClient = billingManager.billingClient
        // A present but unready client is only logged here, and the launch call below still runs.
        if (billingClient != null && !billingClient.isReady) {
            Log.e("BillingLifecycle", "launchBillingFlow: BillingClient is not ready")
        }
        
        // Mémoriser le type d'achat
        billingManager.purchaseType = purchaseType
        
        // Lancer le flux de facturation
        billingManager.billingClient?.launchBillingFlow(activity, params)
    }
}
