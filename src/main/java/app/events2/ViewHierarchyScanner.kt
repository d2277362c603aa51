/*
 * Reads identifying strings and visible text from Android view trees, rewrites request values by
 * key, and registers one focus watcher per activity. getViewIndicators gathers a view's key, tag,
 * content description and resource entry name as lowercase strings, and containsAnyKey checks
 * those strings for substrings. getViewText walks child views to collect TextView text.
 * attachFocusListener keeps watchers in ActivityFocusWatcher's shared companion map and adds each
 * one to the root view's tree observer once. All methods except addNormalizedParam first check
 * CrashShieldHandler and report any Throwable to onCrash, then return null, false or nothing
 * instead of throwing.
 */
package app.events2

import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.activities.ActivityViewFinder
import app.belvera.CrashShieldHandler
import app.views.ViewUtils
import java.util.Locale

object ViewHierarchyScanner {
    /**
     * Rewrites the value for keys r3, r4, r5 and r6 and stores it under key in queryParams,
     * replacing any earlier entry; values for other keys are stored unchanged.
     */
    public fun addNormalizedParam(
        key: String,
        value: String,
        queryParams: HashMap<String, String?>,
    ) {
        var value = value
        when (key) {
            // r3: "m" for values starting with "m", "b" or "ge", otherwise "f"
            "r3" -> {
                // Matching is case-sensitive, so "bx" gives "m" but "Bx" gives "f".
                value =
                    if (value.startsWith("m")
                        || value.startsWith("b")
                        || value.startsWith("ge")
                    )
                        "m"
                    else "f"
            }

            // r4, r5: keep only the letters a-z
            "r4", "r5" -> value = value.replace("[^a-z]+".toRegex(), "")

            // r6: if "20-30", store "20"
            "r6" -> {
                // Only the text before the first dash is kept, so "-5" becomes an empty string.
                if (value.contains("-", false))
                    value = value.split("-".toRegex()).toTypedArray()[0]
            }
        }

        queryParams[key] = value
    }

    /** Extract key identifiers from a view (view key + tag + contentDescription + ID resource name) */
    fun getViewIndicators(view: View): ArrayList<String>? {
        // Once CrashShieldHandler tracks this class, this returns null without scanning, so callers must
        // treat null as "no indicators".
        if (CrashShieldHandler.isTracked(ViewHierarchyScanner::class.java)) return null
        try {
            val indicators = ArrayList<String>()
            // The view key is always added, so a successful scan starts with it.
            indicators.add(ViewUtils.getViewKey(view))

            if (view.tag != null) {
                indicators.add(view.tag.toString())
            }
            if (view.contentDescription != null) {
                indicators.add((view.contentDescription).toString())
            }

            // Try to extract resource ID name (from any package)
            try {
                if (view.id != View.NO_ID) {
                    // getResourceName returns "package:type/entry", so splitting on "/" gives the
                    // entry as the second part.
                    val fullResName = view.resources.getResourceName(view.id) // e.g., com.example:id/r5
                    val parts = fullResName.split("/".toRegex()).toTypedArray()
                    // A name that splits into any count other than two adds no entry.
                    if (parts.size == 2) {
                        indicators.add(parts[1]) // just "r5"
                    }
                }
            } catch (e: Resources.NotFoundException) {
                // ID not found, skip
            }

            // Keep short + lowercase only
            val finalList = ArrayList<String>()
            for (str in indicators) {
                // Keeps strings of 1 to 100 characters and lowercases them with the default
                // locale, so results can vary with the device language.
                if (str.isNotEmpty() && str.length <= 100) {
                    finalList.add(str.lowercase(Locale.getDefault()))
                }
            }
            return finalList
        } catch (e: Throwable) {
            // After the crash is reported, control falls through to return null.
            CrashShieldHandler.onCrash(ViewHierarchyScanner::class.java, e)
        }
        return null
    }

    /**
     * Returns true as soon as any indicator contains any key as a case-sensitive substring, for
     * example "btn_checkout" and "checkout"; empty lists give false.
     */
    fun containsAnyKey(
        indicators: ArrayList<String>,
        keys: ArrayList<String>,
    ): Boolean {
        if (CrashShieldHandler.isTracked(ViewHierarchyScanner::class.java)) return false
        try {
            for (indicator in indicators) {
                // Once this object is tracked, the remaining indicators are skipped and the result
                // is false.
                if (CrashShieldHandler.isTracked(this)) continue
                try {
                    for (key in keys) {
                        if (indicator.contains(key, false)) return true
                    }
                } catch (e: Throwable) {
                    // A failure while checking one indicator is reported, and the loop moves on to
                    // the next indicator.
                    CrashShieldHandler.onCrash(this, e)
                }
            }
        } catch (e: Throwable) {
            CrashShieldHandler.onCrash(ViewHierarchyScanner::class.java, e)
        }
        return false
    }

    /** Attach real-time focus listener (only once per activity) */
    fun attachFocusListener(activity: Activity) {
        // Watchers are keyed by the activity's hashCode, not by the activity object.
        val activityKey = activity.hashCode()
        var instances: MutableMap<Int, ActivityFocusWatcher>? = null
        if (!CrashShieldHandler.isTracked(ActivityFocusWatcher::class.java)) {
            try {
                instances = ActivityFocusWatcher.Companion.instances
            } catch (e: Throwable) {
                CrashShieldHandler.onCrash(ActivityFocusWatcher::class.java, e)
            }
        }
        // A tracked watcher class skips the rest, as the guarded steps below do.
        if (instances == null) return
        var watcher = instances[activityKey]
        // On the first call for an activity, a watcher is created and stored in the shared map.
        // This method never removes entries.
        if (watcher == null) {
            watcher = ActivityFocusWatcher(activity)
            instances[activityKey] = watcher
        }
        if (!CrashShieldHandler.isTracked(ActivityFocusWatcher::class.java)) {
            try {
                if (!CrashShieldHandler.isTracked(watcher)) {
                    try {
                        // Register on the root view only the first time
                        if (!watcher.isTracking.getAndSet(true)) {
                            val rootView = ActivityViewFinder.getRootView(watcher.activityReference.get())
                            if (rootView != null) {
                                val viewTreeObserver = rootView.viewTreeObserver
                                // Adding a listener to an observer that is no longer alive throws,
                                // so registration is skipped in that case.
                                if (viewTreeObserver.isAlive) {
                                    viewTreeObserver.addOnGlobalFocusChangeListener(watcher)
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        CrashShieldHandler.onCrash(watcher, e)
                    }
                }
            } catch (e: Throwable) {
                CrashShieldHandler.onCrash(ActivityFocusWatcher::class.java, e)
            }
        }
    }

    /** Recursively collect the lowercase text of TextViews — skip EditText */
    fun getViewText(view: View): ArrayList<String>? {
        // The guard checks this object, not the class as the other methods do.
        if (CrashShieldHandler.isTracked(this)) return null
        try {
            val texts = ArrayList<String>()

            // Skip EditText (user input)
            if (view is EditText) {
                // EditText is a subclass of TextView, so this check must come before the TextView
                // branch, or typed input would be collected.
                return texts
            }

            if (view is TextView) {
                val text = view.text.toString()
                // Keeps text of 1 to 99 characters, one character shorter than the limit in
                // getViewIndicators.
                if (text.length > 0 && text.length < 100) {
                    texts.add(text.lowercase(Locale.getDefault()))
                }
            } else {
                // Views that are not TextViews are searched through their children, depth first,
                // and the child results are appended in child order.
                for (child in ViewUtils.getChildViews(view)) {
                    texts.addAll(getViewText(child!!)!!)
                }
            }
            return texts
        } catch (e: Throwable) {
            CrashShieldHandler.onCrash(this, e)
            return null
        }
    }
}
