package com.caltabex.aiartgenerator.ui.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.billing.BillingFlowLauncher
import com.caltabex.aiartgenerator.AiArtApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The safe cast gives null for any other Application type, but the properties below cast
     * directly and would still throw ClassCastException during construction.
     */
    val repository: BillingFlowLauncher? =
        (application as? AiArtApplication)?.getBillingRepository()
    val pendingCodes =
        (application as AiArtApplication).getBillingLifecycle().pendingCodes
    val generatingStatus =
        (application as AiArtApplication).getBillingLifecycle().uiState
    val styleList =
        (application as AiArtApplication).getBillingLifecycle().styleList
    val imageResults =
        (application as AiArtApplication).getBillingLifecycle().imageResults
    val promptHistory =
        (application as AiArtApplication).getBillingLifecycle().promptHistoryLiveData
    val errorMessage =
        (application as AiArtApplication).getBillingLifecycle().errorMessage

    init {
        // Created but never read
        lazy { ArrayList<String>() }
        lazy { ArrayList<String>() }
    }

    private val promptLazy: Lazy<ArrayList<String>> = lazy {
        ArrayList<String>()
    }
    private val sizeLazy: Lazy<ArrayList<String>> = lazy {
        ArrayList<String>()
    }
    private val modelLazy: Lazy<ArrayList<String>> = lazy {
        ArrayList<String>()
    }
    private val samplerLazy: Lazy<ArrayList<String>> = lazy {
        ArrayList<String>()
    }
    private val seedLazy: Lazy<ArrayList<String>> = lazy {
        ArrayList<String>()
    }
    private val generateCodeLazy: Lazy<MutableLiveData<List<String>>> = lazy {
        MutableLiveData<List<String>>()
    }
    /**
     * Starts as a three-item list of empty entries, so the list has three entries until another
     * one is posted.
     */
    val currentPhotoLazy: Lazy<MutableLiveData<List<String>>> = lazy {
        MutableLiveData(listOf("", "", ""))
    }
    private val stepsLazy: Lazy<ArrayList<String>> = lazy {
        ArrayList<String>()
    }
    private val scaleLazy: Lazy<ArrayList<String>> = lazy {
        ArrayList<String>()
    }
    private val negativePromptLazy: Lazy<ArrayList<String>> = lazy {
        ArrayList<String>()
    }
    private val flagLazy: Lazy<ArrayList<String>> = lazy {
        ArrayList<String>()
    }

    /**
     * Runs in viewModelScope on Dispatchers.IO, so loopRun starts off the main thread and is
     * cancelled when the ViewModel is cleared.
     */
    fun checkGenerateCode(callback: (Any?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            loopRun(this@MainViewModel, callback)
        }
    }

    /**
     * The first call creates the LiveData; every later call returns that same instance.
     */
    fun currentPhoto(): MutableLiveData<List<String>> {
        return currentPhotoLazy.value
    }
}
