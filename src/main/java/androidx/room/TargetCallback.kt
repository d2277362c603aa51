/*
 * A single Function1 class serves as many one-argument callbacks. Each instance captures a target
 * and a kind, and invoke casts both the target and the incoming argument to the types that kind
 * needs. Several kinds turn a Firestore DocumentSnapshot into an ADDED or NO_ADD status posted to
 * a view model's LiveData. Other kinds update an upscale dialog, move a compare overlay's frame or
 * forward invite-code data. Kind 13 also starts the remote-config fetch, listens for later config
 * updates and connects billing.
 */
package androidx.room

import android.graphics.RectF
import app.billing.BillingFlowLauncher
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.gson.Gson
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.FirebaseData
import com.caltabex.aiartgenerator.ui.custom.ai_editor.compare_ai.LayoutCompareAI
import com.caltabex.aiartgenerator.ui.custom.ai_editor.compare_scale.LayoutCompare
import com.caltabex.aiartgenerator.ui.dialog.upscale.UpscaleDialog
import com.caltabex.aiartgenerator.ui.home.HomeViewModel
import com.caltabex.aiartgenerator.ui.main.MainViewModel
import com.caltabex.aiartgenerator.utils.StatusAndroidId
import app.generate.GenerateViewModel
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.EnterInviteCodeViewModel
import app.listeners.RemoteConfigUpdateListener

// One-argument function whose body is selected by [kind]; [target] is the captured value.
class TargetCallback(val target: Any?, val kind: Int) : Function1<Any?, Any?> {
    /**
     * Each kind expects its own target and argument types, so a kind paired with the wrong values
     * throws ClassCastException at the cast.
     */
    override fun invoke(p1: Any?): Any? {
        return when(kind) {
            8 -> {
                val dialog = target as UpscaleDialog
                // Because || short-circuits, second is never cast when first is true. Otherwise
                // both components must be non-null Booleans, or the cast throws.
                val pair = p1 as Pair<*, *>
                // The dialog unlocks when either flag is true: (false, true) gives true, and only
                // (false, false) gives false. The title is refreshed afterwards so it shows the
                // new state.
                dialog.unlocked = pair.first as Boolean || pair.second as Boolean
                dialog.updateTitle()
                Unit
            }
            10 -> {
                (target as LayoutCompareAI).overlayView.rectFrameCompare = p1 as RectF
                Unit
            }
            11 -> {
                // A null snapshot and a snapshot with no data both post NO_ADD. Only a snapshot
                // with data posts ADDED.
                if ((p1 as DocumentSnapshot?)?.getData() != null) (target as HomeViewModel).lazyRepository.value.postValue(StatusAndroidId.ADDED) else (target as HomeViewModel).lazyRepository.value.postValue(StatusAndroidId.NO_ADD)
                // postValue delivers the status on the main thread, so this callback may run on a
                // background thread.
                Unit
            }
            12 -> {
                (target as LayoutCompare).overlayView.rectFrameCompare = p1 as RectF
                Unit
            }
            13 -> {
                val viewModel = target as MainViewModel
                val sizeLazy = viewModel.sizeLazy
                // This follows the same snapshot rule as kind 11: a snapshot with data posts
                // ADDED, and anything else posts NO_ADD, here to sizeLazy's LiveData.
                if ((p1 as DocumentSnapshot?)?.getData() != null) sizeLazy.value.postValue(StatusAndroidId.ADDED) else sizeLazy.value.postValue(StatusAndroidId.NO_ADD)
                val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig
                // Defaults are requested before the fetch so keys missing from the fetched config
                // still have a value.
                remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults); val declarations = Gson()
                // The completion listener receives the config, the Gson instance and the view
                // model. It runs once fetchAndActivate completes, whether the fetch succeeded or
                // failed.
                remoteConfig.fetchAndActivate().addOnCompleteListener(app.listeners.RemoteConfigFetchListener(remoteConfig, declarations, viewModel))
                // This listener handles config updates published after the initial
                // fetchAndActivate.
                remoteConfig.addOnConfigUpdateListener(RemoteConfigUpdateListener(remoteConfig, viewModel))
                val launcher: BillingFlowLauncher? = viewModel.repository
                // The repository may be null, and then no billing connection is started.
                if (launcher != null) {
                    launcher.billingManager.startConnection()
                }
                Unit
            }
            14 -> {
                // Kind 14 applies the snapshot rule to the generate view model's cacheHolder.
                if ((p1 as DocumentSnapshot?)?.getData() != null) (target as GenerateViewModel).cacheHolder.postValue(StatusAndroidId.ADDED) else (target as GenerateViewModel).cacheHolder.postValue(StatusAndroidId.NO_ADD)
                Unit
            }
            // A null argument is allowed and is posted as null FirebaseData.
            16 -> {
                (target as EnterInviteCodeViewModel).firebaseData.postValue(p1 as FirebaseData?)
                Unit
            }
            // Kind 17 forwards the FirebaseData to another TargetCallback held as target, and that
            // callback's own kind decides the effect. For example, kind 16 would post the data to
            // the invite-code view model.
            17 -> {
                (target as TargetCallback).invoke(p1 as FirebaseData?)
                Unit
            }
            // The kinds above 17 belonged to a status view model and to serialization internals
            // that are not part of the app; no caller builds them.
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }
}
