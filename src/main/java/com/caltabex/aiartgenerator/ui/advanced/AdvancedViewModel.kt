/*
 * Keeps one observable Boolean flag across configuration changes.
 */
package com.caltabex.aiartgenerator.ui.advanced

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AdvancedViewModel : ViewModel() {
    /**
     * Created on first access; holds null until a value is set.
     */
    val statusAndroidIDAdded: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }


}
