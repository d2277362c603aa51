/*
 * Keeps a single observable Boolean flag that outlives configuration changes.
 */
package com.caltabex.aiartgenerator.ui.advanced.advance_typing

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AdvanceTypingViewModel : ViewModel() {
    /**
     * Built lazily on first read; observers get nothing until a value is set or posted.
     */
    val statusAndroidIDAdded: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }


}
