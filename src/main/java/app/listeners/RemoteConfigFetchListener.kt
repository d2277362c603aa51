package app.listeners

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.caltabex.aiartgenerator.model.ConfigData
import com.caltabex.aiartgenerator.ui.main.MainViewModel

/**
 * First activation of Remote Config (fetched, or the bundled defaults when the fetch fails):
 * pushes every value MainActivity stores into its MainViewModel LiveData. The cross-promotion
 * flags come as JSON ({"anime-filter": {"banner": .., "popup": ..}}) parsed with [gson].
 */
class RemoteConfigFetchListener(
    private val remoteConfig: FirebaseRemoteConfig,
    private val gson: Gson,
    private val mainViewModel: MainViewModel
) : OnCompleteListener<Boolean> {
    override fun onComplete(task: Task<Boolean>) {
        mainViewModel.generateCodeLazy.value.postValue(remoteConfig.getLong("show_yearly_at_second"))
        mainViewModel.stepsLazy.value.postValue(remoteConfig.getString("free_credit_override"))
        mainViewModel.scaleLazy.value.postValue(remoteConfig.getBoolean("show_paywall_at_onboarding"))
        mainViewModel.negativePromptLazy.value.postValue(remoteConfig.getBoolean("use_api_upscale"))
        mainViewModel.flagLazy.value.postValue(remoteConfig.getString("testcode"))
        mainViewModel.seedLazy.value.postValue(remoteConfig.getLong("export_size_free"))
        val crossAds = try {
            gson.fromJson(remoteConfig.getString("config_cross_ads"), ConfigData::class.java)?.data
        } catch (e: Exception) {
            null
        }
        if (crossAds != null) {
            mainViewModel.modelLazy.value.postValue(crossAds.banner)
            mainViewModel.samplerLazy.value.postValue(crossAds.popup)
        }
    }
}
