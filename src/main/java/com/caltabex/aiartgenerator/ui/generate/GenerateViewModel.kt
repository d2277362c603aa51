package com.caltabex.aiartgenerator.ui.generate

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.caltabex.aiartgenerator.utils.StatusAndroidId

class GenerateViewModel : ViewModel() {
    /**
     * Created on first access and holds no value until one is set.
     */
    val statusAndroidIDAdded by lazy {
        MutableLiveData<StatusAndroidId>()
    }

    /** The same LiveData, as the Generate tab reads it. */
    val resultLiveData: MutableLiveData<StatusAndroidId>
        get() = statusAndroidIDAdded
}
