/*
 * Reacts to real-time Remote Config updates by activating the fetched values and attaching a
 * RemoteConfigCompleteListener for each watched key that changed. Five keys are watched, and each
 * maps to the index that makes the complete listener read and post that same key. Keys outside
 * this set are never activated here, and errors are ignored.
 */
package app.listeners

import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.caltabex.aiartgenerator.ui.main.MainViewModel

class RemoteConfigUpdateListener(private val mRemoteConfig: FirebaseRemoteConfig,
                                 private val mainViewModel: MainViewModel
) : ConfigUpdateListener {
    override fun onError(error: FirebaseRemoteConfigException) {
    }

    /**
     * Each changed key triggers its own activate call, so an update that touches
     * show_yearly_at_second and testcode activates twice and runs listeners 0 and 4. A repeated
     * activate with nothing new still completes successfully, so each listener reads its key
     * either way.
     */
    override fun onUpdate(configUpdate: ConfigUpdate) {
        val show_yearly_at_second = configUpdate.updatedKeys.contains("show_yearly_at_second")
        if (show_yearly_at_second) {
            mRemoteConfig.activate().addOnCompleteListener(
                RemoteConfigCompleteListener(mRemoteConfig, mainViewModel,0)
            )
        }
        val free_credit_override = configUpdate.updatedKeys.contains("free_credit_override")
        if (free_credit_override) {
            mRemoteConfig.activate().addOnCompleteListener(
                RemoteConfigCompleteListener(mRemoteConfig, mainViewModel, 1)
            )
        }
        val show_payWall_at_onboarding = configUpdate.updatedKeys.contains("show_paywall_at_onboarding")
        if (show_payWall_at_onboarding) {
            mRemoteConfig.activate().addOnCompleteListener(
                RemoteConfigCompleteListener(mRemoteConfig, mainViewModel, 2)
            )
        }
        val show_use_api_at_upscale = configUpdate.updatedKeys.contains("use_api_upscale")
        if (show_use_api_at_upscale) {
            mRemoteConfig.activate().addOnCompleteListener(
                RemoteConfigCompleteListener(mRemoteConfig, mainViewModel, 3)
            )
        }
        val show_test_code = configUpdate.updatedKeys.contains("testcode")
        if (show_test_code) {
            mRemoteConfig.activate().addOnCompleteListener(
                RemoteConfigCompleteListener(mRemoteConfig, mainViewModel,4)
            )
        }
    }

}
