/*
 * Gives each Robolectric test a fresh app. Before each test it clears Firebase, Firestore and
 * billing state, fixes the device id and frame timing, and resets process-wide singletons the app
 * keeps between tests; after each test it tears the activity down. Tests launch MainActivity
 * through launch or launchHome, move time with idle, click and waitFor, and locate fragments with
 * find and findIn. Preferences, Firestore documents and gallery photos are prepared through the
 * helpers, so the app sees them at startup.
 */
package com.caltabex.aiartgenerator

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.caltabex.aiartgenerator.room.AIArtDatabase
import com.caltabex.aiartgenerator.model.FirebaseData
import com.caltabex.aiartgenerator.model.hasMap
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment
import java.io.File
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

/** Fresh stand-ins per test, a device id, and a MainActivity launched as the launcher does. */
class AppRule : ExternalResource() {
    val context: Context get() = ApplicationProvider.getApplicationContext()
    var controller: ActivityController<MainActivity>? = null
    /**
     * Only valid after launch; before that, the !! throws.
     */
    val activity: MainActivity get() = controller!!.get()

    override fun before() {
        FirebaseApp.clearInstancesForTest()
        FirebaseFirestore.clearForTests()
        BillingClient.resetForTests()
        // Every test sees DEVICE as ANDROID_ID, which also names its Firestore documents.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, DEVICE)
        // Frames advance every 16 ms of looper time.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // the app's click debounce keeps one process-wide time, while each test's clock starts anew
        app.util2.lastDebouncedClickTime = Long.MIN_VALUE / 2
        // androidx keeps the first test's Application in its AndroidViewModel factory: later tests' view models would get it
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // the Room database singleton too: each test starts from a new, empty one
        val database = AIArtDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (database.get(null) as AIArtDatabase?)?.close()
        // The old database is closed first and then cleared, so the next access opens a new one.
        database.set(null, null)
    }

    override fun after() {
        // Takes the activity through pause, stop and destroy, and does nothing when the test never
        // launched it.
        controller?.pause()?.stop()?.destroy()
        FirebaseApp.clearInstancesForTest()
    }

    /**
     * This is the same preference file the app reads, so values written here are seen at startup.
     */
    fun prefs() = context.getSharedPreferences("ui.main.MainActivity", Context.MODE_PRIVATE)

    fun launch(onboardingFinished: Boolean = false): MainActivity {
        // commit writes synchronously, so the flag is stored before setup starts the activity.
        if (onboardingFinished) prefs().edit().putBoolean("FINISH_ON_BOARDING", true).commit()
        // setup drives the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return activity
    }

    /** Lets the main looper and the worker threads run until [done] holds (at most ~10 s). */
    fun waitFor(done: () -> Boolean) {
        // Runs 50 rounds of 100 ms looper time plus 100 ms of real sleep. The sleep lets worker
        // threads, which the fake clock does not drive, get their work done.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(100)
        }
        throw AssertionError("condition not reached")
    }

    /** This device went through onboarding before: its onboarding document exists, with [credits]. */
    fun onboardedBefore(credits: Int) {
        // Written with set, so it replaces any earlier onboarding document for DEVICE.
        FirebaseFirestore.getInstance().collection("onboarding").document(DEVICE)
            .set(FirebaseData(DEVICE, credits, 1L, 1, referralCode = "ABC234").hasMap())
    }

    /**
     * Reads Task.result at once, so the read task must already be complete or the call throws.
     */
    fun document(collection: String, id: String): Map<String, Any>? =
        FirebaseFirestore.getInstance().collection(collection).document(id).get().result.data

    /** Lets the main looper run [ms] of (fake) time, e.g. past the click debounce of 400 ms. */
    fun idle(ms: Long = 500) {
        // Only looper time moves here; worker threads get no real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** The first added fragment of type [T], searched through the activity's fragments and their children. */
    inline fun <reified T : Fragment> find(): T? = findIn(activity.supportFragmentManager, T::class.java)

    companion object {
        // The fixed ANDROID_ID shared by all tests.
        const val DEVICE = "device0000000001"
    }
}

/** Home of a device, listed (users/{id} exists) when [listed], once its status and credits are known, the automatic paywall closed. */
fun AppRule.launchHome(listed: Boolean): HomeFragment {
    // A users document for DEVICE makes the device listed; the wait then expects status 1, or 2
    // for an unlisted device.
    if (listed) FirebaseFirestore.getInstance().collection("users").document(AppRule.DEVICE).set(mapOf("id" to AppRule.DEVICE))
    val activity = launch(onboardingFinished = true)
    waitFor { prefs().getInt("STATUS_ANDROID_ID", 0) == (if (listed) 1 else 2) && prefs().contains("CREDITS") }
    idle()
    // Closes the subscribe sheet shown on launch, if one was added.
    find<SubscribeFragment>()?.dismiss()
    // The root_layout fragment must be a HomeFragment, or the cast throws.
    return activity.supportFragmentManager.findFragmentById(R.id.root_layout) as HomeFragment
}

/** [bitmap] as a PNG in the app's cache, as the gallery hands a photo back. */
fun AppRule.galleryPhoto(bitmap: Bitmap): Uri {
    // The file name is fixed, so a second photo in the same test overwrites the first.
    val file = File(context.cacheDir, "photo.png")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

/** A user's tap: past the app's 400 ms click debounce, then the click, then the main looper runs. */
fun AppRule.click(view: android.view.View) {
    // 500 ms of looper time exceeds the 400 ms debounce, so the tap is not swallowed, and the idle
    // afterwards runs what the click posted.
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    view.performClick()
    shadowOf(android.os.Looper.getMainLooper()).idle()
}

/**
 * Searches depth-first: each added fragment is tested before its children, and fragments that are
 * not added are skipped along with their children.
 */
fun <T : Fragment> findIn(fm: FragmentManager, type: Class<T>): T? {
    for (f in fm.fragments) {
        if (type.isInstance(f) && f.isAdded) return type.cast(f)
        if (f.isAdded) findIn(f.childFragmentManager, type)?.let { return it }
    }
    return null
}
