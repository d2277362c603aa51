/*
 * Reads one Remote Config value after an activation task completes and posts it to a view-model
 * LiveData, with caseIndex, fixed at construction, choosing both the key and the target. postValue
 * is used so the result can be delivered from any thread. A failed task posts nothing.
 */
package app.listeners

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.caltabex.aiartgenerator.ui.main.MainViewModel

class RemoteConfigCompleteListener(
    private val mRemoteConfig: FirebaseRemoteConfig,
    private val mainViewModel: MainViewModel,
    private val caseIndex: Int) : OnCompleteListener<Boolean> {
    override fun onComplete(task: Task<Boolean>) {
        when(caseIndex){
            // Indices 0 to 3 read show_yearly_at_second, free_credit_override,
            // show_paywall_at_onboarding and use_api_upscale; every other index reads testcode.
            0 -> {if (task.isSuccessful) {
            val showYearlyAtSecond = mRemoteConfig.getLong("show_yearly_at_second")
            mainViewModel.generateCodeLazy.value.postValue(showYearlyAtSecond)
            }
            }
            1 -> {if (task.isSuccessful) {
            // The override is posted as the raw string, exactly as it is stored in the config.
            val freeCreditOverride = mRemoteConfig.getString("free_credit_override")
            mainViewModel.stepsLazy.value.postValue(freeCreditOverride)
            }
            }
            2->{
                if (task.isSuccessful) {
                val showPayWallAtOnboarding = mRemoteConfig.getBoolean(
                    "show_paywall_at_onboarding")
                mainViewModel.scaleLazy.value.postValue(showPayWallAtOnboarding)
            }
            }
            3 ->{
                if (task.isSuccessful) {
                    val showUseApiAtUpscale = mRemoteConfig.getBoolean(
                        "use_api_upscale")
                    mainViewModel.negativePromptLazy.value.postValue(showUseApiAtUpscale)
                }
            }
            else ->{
                if (task.isSuccessful) {
                    val testCode = mRemoteConfig.getString("testcode")
                    mainViewModel.flagLazy.value.postValue(testCode)
                }
            }
        }
    }
}
