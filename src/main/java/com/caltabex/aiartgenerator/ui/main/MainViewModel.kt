package com.caltabex.aiartgenerator.ui.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.billing.BillingFlowLauncher
import com.caltabex.aiartgenerator.AiArtApplication
import com.caltabex.aiartgenerator.model.setFinishOnBoarding
import androidx.room.TargetCallback
import api.ApiService
import apiclient.ApiClientProvider
import app.network.ExpandResponse
import com.caltabex.aiartgenerator.model.FirebaseData
import com.caltabex.aiartgenerator.model.hasMap
import com.caltabex.aiartgenerator.utils.StatusAndroidId
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar
import kotlin.random.Random

private const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

class MainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The safe cast gives null for any other Application type, but the properties below cast
     * directly and would still throw ClassCastException during construction.
     */
    val repository: BillingFlowLauncher? =
        (application as? AiArtApplication)?.billingRepository
    val pendingCodes =
        (application as AiArtApplication).billingLifecycle.prosSubsLiveData
    val generatingStatus =
        (application as AiArtApplication).billingLifecycle.productDetailsLiveData
    val styleList =
        (application as AiArtApplication).billingLifecycle.acknowledgeResult
    val imageResults =
        (application as AiArtApplication).billingLifecycle.consumeResult
    val promptHistory =
        (application as AiArtApplication).billingLifecycle.creditsPurchasesLiveData
    val errorMessage =
        (application as AiArtApplication).billingLifecycle.countryCodeLiveData

    init {
        // Created but never read
        lazy { ArrayList<String>() }
        lazy { ArrayList<String>() }
    }

    /** Remote Config values and the endpoint host, each observed by MainActivity. */
    val promptLazy: Lazy<MutableLiveData<String>> = lazy {
        MutableLiveData<String>()
    }
    val sizeLazy: Lazy<MutableLiveData<StatusAndroidId>> = lazy {
        MutableLiveData<StatusAndroidId>()
    }
    val modelLazy: Lazy<MutableLiveData<Boolean>> = lazy {
        MutableLiveData<Boolean>()
    }
    val samplerLazy: Lazy<MutableLiveData<Boolean>> = lazy {
        MutableLiveData<Boolean>()
    }
    val seedLazy: Lazy<MutableLiveData<Long>> = lazy {
        MutableLiveData<Long>()
    }
    val generateCodeLazy: Lazy<MutableLiveData<Long>> = lazy {
        MutableLiveData<Long>()
    }
    /**
     * Starts as a three-item list of empty entries, so the list has three entries until another
     * one is posted.
     */
    val currentPhotoLazy: Lazy<MutableLiveData<List<String>>> = lazy {
        MutableLiveData(listOf("", "", ""))
    }
    val stepsLazy: Lazy<MutableLiveData<String>> = lazy {
        MutableLiveData<String>()
    }
    val scaleLazy: Lazy<MutableLiveData<Boolean>> = lazy {
        MutableLiveData<Boolean>()
    }
    val negativePromptLazy: Lazy<MutableLiveData<Boolean>> = lazy {
        MutableLiveData<Boolean>()
    }
    val flagLazy: Lazy<MutableLiveData<String>> = lazy {
        MutableLiveData<String>()
    }

    /** The device's onboarding/{ANDROID_ID} document, once it is complete (credits and a code). */
    val currentItem = MutableLiveData<FirebaseData?>()

    private val firestore: FirebaseFirestore = Firebase.firestore

    /** Asks the backend for the generation host; MainActivityCallback#11 stores it as END_POINT. */
    fun getEndPoint() {
        val service = ApiClientProvider.getDefaultClient().create(ApiService::class.java)
        service.fetchConfig().enqueue(object : Callback<ExpandResponse> {
            override fun onResponse(call: Call<ExpandResponse>, response: Response<ExpandResponse>) {
                promptLazy.value.postValue(response.body()?.host ?: "")
            }

            override fun onFailure(call: Call<ExpandResponse>, t: Throwable) {
                promptLazy.value.postValue("")
            }
        })
    }

    /**
     * Reads users/{androidId}: a document means ADDED, none NO_ADD (androidx.room.TargetCallback kind 13, which
     * then starts the Remote Config fetch and the billing connection). A failed read posts NO_ADD.
     */
    fun getDataFireStore(isDelay: Boolean, androidId: String, activity: MainActivity) {
        viewModelScope.launch(Dispatchers.Main) {
            if (isDelay) {
                delay(2000)
            }
            firestore.collection("users").document(androidId).get()
                .addOnSuccessListener { snapshot -> TargetCallback(this@MainViewModel, 13).invoke(snapshot) }
                .addOnFailureListener { sizeLazy.value.postValue(StatusAndroidId.NO_ADD) }
        }
    }

    /**
     * Reads onboarding/{androidId}; FirestoreUserCallback mode 0 creates or completes the document
     * or publishes it. A failure retries through CreditsRetryListener.
     */
    fun getDataCredits(androidId: String, credits: Int, attempt: Int) {
        firestore.collection("onboarding").document(androidId).get()
            .addOnSuccessListener { snapshot ->
                FirestoreUserCallback(this, androidId, credits, firestore).invoke(snapshot)
            }
            .addOnFailureListener(CreditsRetryListener(attempt, this, androidId, credits))
    }

    /**
     * True while a new install walks through onboarding. Its document waits for the walk's end
     * (finishOnBoarding), so the first prompt's device check (OnBoardGenerateViewModel) and
     * MainActivityCallback case 7 find one only for a device that went through onboarding before.
     */
    var inOnBoarding = false
    private var pendingUser: Pair<String, Int>? = null

    /** Ends onboarding: the next launch goes Home, and a new device's document is written now. */
    fun finishOnBoarding(activity: android.app.Activity) {
        activity.setFinishOnBoarding()
        inOnBoarding = false
        pendingUser?.let { createDataUserOnBoarding(it.first, it.second) }
        pendingUser = null
    }

    /**
     * Creates the onboarding document of a new device with the free credits and a fresh referral
     * code; once written, the document is read again.
     */
    fun createDataUserOnBoarding(androidId: String, credits: Int) {
        if (inOnBoarding) {
            pendingUser = Pair(androidId, credits)
            return
        }
        checkGenerateCode { code ->
            val data = FirebaseData(
                id = androidId,
                credits = credits,
                timeFirstUsing = Calendar.getInstance().timeInMillis / 1000,
                refillCount = 1,
                referralCode = code as String
            )
            firestore.collection("onboarding").document(androidId)
                .set(data.hasMap())
                .addOnSuccessListener { CreditsFetchCallback(this, androidId, credits).invoke(null) }
                .addOnFailureListener(CreditsRetryListener(0, this, androidId, credits))
        }
    }

    /** Merges [map] into onboarding/{androidId}, then reads the document again. */
    fun updateDataFireStore(
        firestore: FirebaseFirestore,
        androidId: String,
        map: HashMap<String, Any>,
        credits: Int
    ) {
        firestore.collection("onboarding").document(androidId)
            .update(map)
            .addOnSuccessListener { CreditsFetchCallback(this, androidId, credits).invoke(null) }
            .addOnFailureListener(CreditsRetryListener(0, this, androidId, credits))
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
     * Draws six-character referral codes until one is used by no onboarding document, then hands
     * it to [callback] on the main thread. After five failed lookups it hands over "" (nothing is
     * written then).
     */
    private suspend fun loopRun(viewModel: MainViewModel, callback: (Any?) -> Unit) {
        var code = ""
        for (attempt in 0 until 5) {
            val candidate = (1..6).map { CODE_CHARS[Random.nextInt(CODE_CHARS.length)] }.joinToString("")
            val taken = try {
                !viewModel.firestore.collection("onboarding")
                    .whereEqualTo("referralCode", candidate).get().await().isEmpty
            } catch (e: Exception) {
                null
            }
            if (taken == false) {
                code = candidate
                break
            }
        }
        withContext(Dispatchers.Main) { callback(code) }
    }

    /**
     * The first call creates the LiveData; every later call returns that same instance.
     */
    fun currentPhoto(): MutableLiveData<List<String>> {
        return currentPhotoLazy.value
    }
}
