/*
 * Holds the device status in a LiveData that is created on first access and has no logic of its
 * own.
 */
package com.caltabex.aiartgenerator.ui.preview_discover

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.caltabex.aiartgenerator.utils.StatusAndroidId

class ResultViewModel : ViewModel() {
    val statusAndroidIDAdded by lazy { MutableLiveData<StatusAndroidId?>() }
}
