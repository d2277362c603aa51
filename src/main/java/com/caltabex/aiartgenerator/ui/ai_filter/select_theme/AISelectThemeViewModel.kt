/*
 * Holds one observable Boolean flag that survives configuration changes.
 */
package com.caltabex.aiartgenerator.ui.ai_filter.select_theme

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AISelectThemeViewModel : ViewModel() {
    /**
     * Created lazily on first access; its value is null until assigned.
     */
    val statusAndroidIDAdded: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }
}
