/*
 * Runs the app's single screen. onCreate loads OpenCV, sets up Firebase and App Check, listens to
 * this device's onboarding document, wires view-model LiveData to callbacks, starts a looping
 * background video and shows the home or the onboarding fragment. getFreeCreditsForCountry matches
 * the country code that CountryCreditsHandler saves against a JSON table of country lists.
 * onDestroy releases the player and the Firestore listener.
 */
package com.caltabex.aiartgenerator.ui.main

import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.listeners.KeyboardLayoutHelper
import app.listeners.MainActivityCallback
import listeners.OnboardingListener
import app.util2.AppUtils
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.ConsentBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.MetadataChanges
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.caltabex.aiartgenerator.AiArtApplication
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.billing.BillingClientLifecycle
import com.caltabex.aiartgenerator.databinding.ActivityMainBinding
import com.caltabex.aiartgenerator.model.DataCache
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.onboarding.OnBoardingMainFragment
import com.caltabex.aiartgenerator.utils.StatusAndroidId
import java.util.Locale
import org.json.JSONObject
import org.opencv.core.Core

class MainActivity : AppCompatActivity() {
    val viewModel by viewModels<MainViewModel>()
    lateinit var binding: ActivityMainBinding
    var player: ExoPlayer? = null
    /**
     * CountryCreditsHandler sets this to true once a credit request has been sent. It starts false
     * on every new activity instance.
     */
    var creditsLoaded = false
    var cachedFlag: Boolean? = null
    lateinit var billingClientLifecycle: BillingClientLifecycle
    var amount = 0.0
    var isSignedIn = false
    companion object {
        const val DEFAULT_INT = 0

    }
    /**
     * Kept so onDestroy can detach the snapshot listener. Without removal the listener would keep
     * delivering to a destroyed activity.
     */
    var onboardingListener: ListenerRegistration? = null

    var androidIdStatus = StatusAndroidId.NO_ADD
    // Lazy, because onCreate initializes FirebaseApp (there may be no init provider before it).
    val analytics: FirebaseAnalytics by lazy { Firebase.analytics }
    val crashlytics: FirebaseCrashlytics by lazy { Firebase.crashlytics }
    val auth: FirebaseAuth by lazy { Firebase.auth }
    /**
     * Reads the code stored under COUNTRY_CODE, finds the JSON key whose comma-separated list
     * contains it, and mirrors the credit count into FREE_CREDIT_OVERRIDE. The argument is the
     * JSON text. For example, with {"US,CA": 5, "Default": 2} and a saved "ca", the key splits to
     * [US, CA], matches, and 5 is stored and returned. A saved "FR" falls back to "Default" and
     * gives 2.
     */
    fun getFreeCreditsForCountry(countryCodes: String): Int {
        return try {
            // Read the saved country code
            val prefs = getPreferences(Context.MODE_PRIVATE)
            val COUNTRY_CODE = prefs.getString("COUNTRY_CODE", "")
            val validCountry = COUNTRY_CODE ?: ""

            // With no saved code the JSON is never parsed. 0 is written to FREE_CREDIT_OVERRIDE
            // and returned.
            if (validCountry.isEmpty()) {
                val editor = getPreferences(Context.MODE_PRIVATE).edit()
                editor.putInt("FREE_CREDIT_OVERRIDE", 0) // Default value
                editor.apply()
                return 0
            }

            // Keys are comma-separated country code lists
            val json = JSONObject(countryCodes)
            // The match ignores case, but entries are not trimmed. A key written as "US, CA" holds
            // " CA" and never matches "CA". When a code appears in several keys, the first key the
            // iterator yields wins.
            val freeCredits = json.keys().asSequence().find { key ->
                key.uppercase(Locale.ROOT)
                    .split(",")
                    .contains(validCountry.uppercase(Locale.ROOT))
            }

            // If no key matches and there is no "Default" key, get throws. The catch then returns
            // 0 without touching FREE_CREDIT_OVERRIDE.
            val creditAmount = json.get(freeCredits ?: "Default") // Falls back to the "Default" entry
            // Only a value parsed as an Int is stored and returned. A decimal such as 5.0 or a
            // quoted "5" returns 0 and leaves FREE_CREDIT_OVERRIDE unchanged.
            if (creditAmount is Int) {
                (creditAmount as Int).also { savedAmount ->
                    val editor = getPreferences(Context.MODE_PRIVATE).edit()
                    editor.putInt("FREE_CREDIT_OVERRIDE", savedAmount)
                    editor.apply()
                }
                creditAmount
            } else {
                0 // Default fallback if creditAmount is not an Int
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0 // Default fallback in case of an error
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        // The androidx splash screen must be installed before super.onCreate to take effect.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        // inflate the layout with binding
        val viewBinding = ActivityMainBinding.inflate(LayoutInflater.from(this))
        binding = viewBinding
        setContentView(binding.root)

        // Pads the root view by the system bar heights, top and bottom only, and leaves horizontal
        // insets unhandled. The insets are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)!!) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                0,
                systemBars.top,
                0,
                systemBars.bottom
            )
            insets
        }

        // Consume clicks so they don't pass through the loading overlay
        binding.layoutLoading.setOnClickListener { }

        // Create the billing client lifecycle so it can observe the activity lifecycle.
        // Observe lifecycle
        billingClientLifecycle = (application as AiArtApplication).billingLifecycle
        lifecycle.addObserver(billingClientLifecycle)

        // Load the bundled OpenCV native library
        Log.d("OpenCV/StaticHelper", "First attempt to load libs")
        Log.d("OpenCV/StaticHelper", "Trying to load library opencv_java4")
        // UnsatisfiedLinkError is an Error, not an Exception, so it has to be caught by name. On
        // failure the app carries on without OpenCV and only logs.
        val openCvLoaded = try {
            System.loadLibrary("opencv_java4")
            Log.d("OpenCV/StaticHelper", "Library opencv_java4 loaded")
            true
        } catch (e: UnsatisfiedLinkError) {
            Log.d("OpenCV/StaticHelper", "Cannot load library \"opencv_java4\"")
            e.printStackTrace()
            Log.d("OpenCV/StaticHelper", "First attempt to load libs fails")
            false
        }
        if (openCvLoaded) {
            Log.d("OpenCV/StaticHelper", "First attempt to load libs is OK")
            val lineSeparator = System.getProperty("line.separator")
            val buildInfo = Core.getBuildInformation().split(lineSeparator.toRegex()).dropLastWhile { it.isEmpty() }
            for (line in buildInfo) {
                Log.i("OpenCV/StaticHelper", line)
            }
            Log.i("OpenCV", "OpenCV successfully loaded.")
        }

        // Initialize Firebase
        FirebaseApp.initializeApp(this)
        // App Check is installed right after FirebaseApp initialization and before the Firestore
        // and Remote Config requests below.
        val firebaseAppCheck = FirebaseAppCheck.getInstance()
        firebaseAppCheck.installAppCheckProviderFactory(
            PlayIntegrityAppCheckProviderFactory.getInstance()
        )

        // Set consent
        val consentBuilder = ConsentBuilder()
        consentBuilder.analyticsStorage = FirebaseAnalytics.ConsentStatus.GRANTED
        consentBuilder.adStorage = FirebaseAnalytics.ConsentStatus.GRANTED
        consentBuilder.adUserData = FirebaseAnalytics.ConsentStatus.GRANTED

        analytics.setConsent(consentBuilder.asMap())
        // Get a reference to this device's onboarding document
        val db = Firebase.firestore
        val key = Settings.Secure.getString(contentResolver, "android_id")
        // Each device has its own document in the onboarding collection, keyed by its android_id.
        // With MetadataChanges.INCLUDE, OnboardingListener is also called for metadata-only
        // changes, such as a cached snapshot being confirmed by the server.
        val usersCollection =
            db.collection("onboarding"
            ).document(key)
        // Attach a real-time listener to monitor changes
        onboardingListener =  usersCollection
            .addSnapshotListener(MetadataChanges.INCLUDE, OnboardingListener(this))

        viewModel.getEndPoint()
        // Each MainActivityCallback in this method gets a distinct integer, 0 through 14. Each is
        // bound to this activity as lifecycle owner, so it stops receiving values once the
        // activity is destroyed.
        viewModel.promptLazy.value.observe(this, Observer(MainActivityCallback(this, 11)))

        val key2 = Settings.Secure.getString(contentResolver, "android_id")
        viewModel.getDataFireStore(false, key2, this)
        viewModel.sizeLazy.value.observe(this, Observer(MainActivityCallback(this, 5)))
        viewModel.currentItem.observe(this, Observer(MainActivityCallback(this, 6)))

        val statusData = AppUtils.combineLiveData(
            viewModel.styleList,
            viewModel.generatingStatus
        )
        val itemData = viewModel.currentItem
        // Pair the current item with the latest combined status
        val itemWithStatus = MediatorLiveData<Pair<Any?, Any?>>()
        itemWithStatus.addSource(itemData) { value ->
            itemWithStatus.value = Pair(value, statusData.value)
        }
        itemWithStatus.addSource(statusData) { value ->
            itemWithStatus.value = Pair(itemData.value, value)
        }
        itemWithStatus.observe(this, Observer(MainActivityCallback(this, 7)))

        viewModel.pendingCodes.observe(this, Observer(MainActivityCallback(this, 8)))
        viewModel.promptHistory.observe(this, Observer(MainActivityCallback(this, 9)))
        viewModel.imageResults.observe(this, Observer(MainActivityCallback(this, 10)))

        // Initialize Remote Config
        val remoteConfig = Firebase.remoteConfig

        // Set default values from an XML resource
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        // A failed fetch only shows a toast. Values from setDefaultsAsync, or values activated
        // earlier, stay in effect.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Toast.makeText(
                        this,
                        "Fetch failed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

        val keyAndroid = Settings.Secure.getString(contentResolver, "android_id")

        viewModel.modelLazy.value.observe(this, Observer(MainActivityCallback(this, 12)))
        viewModel.samplerLazy.value.observe(this, Observer(MainActivityCallback(this, 13)))
        viewModel.seedLazy.value.observe(this, Observer(MainActivityCallback(this, 14)))
        viewModel.generateCodeLazy.value.observe(this, Observer(MainActivityCallback(this, 0)))
        viewModel.scaleLazy.value.observe(this, Observer(MainActivityCallback(this, 1)))
        viewModel.negativePromptLazy.value.observe(this, Observer(MainActivityCallback(this, 2)))
        viewModel.flagLazy.value.observe(this, Observer(MainActivityCallback(this, 3)))
        viewModel.stepsLazy.value.observe(this, Observer(MainActivityCallback(this, 4)))

        // CountryCreditsHandler casts each emission to a Pair and both parts to String, using the
        // first as the country code and the second as the credits JSON. This combination must
        // deliver values in that shape.
        val combinedLiveData = AppUtils.combineLiveData(
            viewModel.errorMessage,
            viewModel.stepsLazy.value
        )

        combinedLiveData.observe(this, Observer(CountryCreditsHandler(this, keyAndroid)))

        // Looping background video
        player = ExoPlayer.Builder(this).build()

        // Set up the media item
        val videoUri = Uri.parse("android.resource://${packageName}/${R.raw.noads}")
        val mediaItem = MediaItem.fromUri(videoUri)

        // REPEAT_MODE_ONE loops the single item, and playWhenReady starts playback as soon as
        // preparation finishes.
        player?.apply {
            addMediaItem(mediaItem)
            prepare()
            playWhenReady = true
            repeatMode = Player.REPEAT_MODE_ONE
        }

        KeyboardLayoutHelper.applyAdjustmentForFragment(this)

        val prefs = getPreferences(Context.MODE_PRIVATE)
        // getPreferences uses a file private to this activity class, the same one that holds
        // COUNTRY_CODE and FREE_CREDIT_OVERRIDE. On a first launch the flag is absent, so the
        // onboarding branch runs.
        val finishOnBoading = prefs.getBoolean("FINISH_ON_BOARDING", false)
        if (finishOnBoading) {
            val fragments = HomeFragment()
            val bundle = Bundle().apply {
                putBoolean("IS_SHOW_RATING", false)
                putBoolean("IS_FROM_ONBOARDING", false)
            }
            fragments.arguments = bundle

            // This transaction runs on every onCreate, including recreation after a configuration
            // change, so it replaces whatever fragment the manager restored.
            supportFragmentManager.beginTransaction()
                .replace(R.id.root_layout, fragments)
                .commit()
        } else {
            val fragments= OnBoardingMainFragment()
            viewModel.inOnBoarding = true
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.root_layout, fragments, OnBoardingMainFragment::class.java.name)
                commit()
            }

        }
    }



    /**
     * Cleanup runs before super.onDestroy: it clears the shared DataCache, stops and releases the
     * player, then detaches the onboarding listener.
     */
    override fun onDestroy() {
        // Clean up cache
        DataCache.getInstance()?.clear()

        // Safely release the player
        player?.apply {
            playWhenReady = false
            release()
        }
        player = null  // Release reference
        // Unregister Firestore listener
        onboardingListener?.remove()
        super.onDestroy()
    }


    public override fun onStart() {
        super.onStart()
        // Sign-in state is read again each time the activity becomes visible. This is also the
        // first access of the lazy auth property, after onCreate has initialized Firebase.
        isSignedIn = auth.currentUser != null
    }

}
