// Library internals beside ActivityHelper (layout-listener registry, reflection helpers,
// hex/array helpers, header validation) that nothing in the app calls. Out of the build
// (pom build.excluded): they need classes that exist nowhere here.
package app.subscription

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.collections.ArrayBackedList
import app.belvera.CrashShieldHandler
import app.events.ActivityLayoutListener
import app.http.Headers
import app.io.HexDigits
import app.views.ActivityViewFinder
import com.caltabex.aiartgenerator.utils.StatusAndroidId
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object ActivityHelperInternals {
    /**
     * Registers a global layout listener on the activity's root view.
     */
    @JvmStatic
    fun _addLayoutListener(activity: Activity) {
        // The activity's hash code keys the shared listener map, so add and remove for the same
        // activity must find the same entry.
        val hashcode = activity.hashCode()
        val listeners = if (CrashShieldHandler.isTracked(ActivityLayoutListener::class.java)) null else try {
            ActivityLayoutListener.listeners
        } catch (throwable: Throwable) {
            CrashShieldHandler.onCrash(ActivityLayoutListener::class.java, throwable)
            null
        }
        // Listeners are cached by hashCode, so two activities with equal hash codes share one
        // cache slot.
        var listener = listeners!!.get(hashcode)
        if (listener == null) {
            // Create and cache a listener for this activity
            listener = ActivityLayoutListener(activity)
            // Caching the listener lets _removeLayoutListener later find the exact instance that
            // was added to the observer.
            listeners.put(hashcode, listener)
        }

        // Register layout listener
        if (CrashShieldHandler.isTracked(ActivityLayoutListener::class.java)) null else try {
            // Two guards apply here, one on the listener class and one on this listener instance,
            // and each reports its own failures to CrashShieldHandler.onCrash.
            if (CrashShieldHandler.isTracked(listener)) null else try {
                // getAndSet makes a second call for the same activity a no-op, so the listener is
                // never added to the observer twice.
                if (!listener.attached.getAndSet(true)) {
                    // Only add if not already registered.
                    // getAndSet return current state of attached, if not set it to true
                    val parentView: View? = ActivityViewFinder.findRootView(listener.activityRef.get())
                    // A missing root view, or a cleared activity reference, still leaves attached
                    // set to true. Later calls for this activity then add nothing until
                    // _removeLayoutListener drops the cached listener.
                    if (parentView != null) {
                        val vto = parentView.viewTreeObserver
                        // A dead ViewTreeObserver throws IllegalStateException when a listener is
                        // added, so this check skips the add instead.
                        if (vto.isAlive) {
                            vto.addOnGlobalLayoutListener(listener)
                            // start runs only after a successful add, so the listener is never
                            // started without being registered.
                            listener.start()
                        }
                    }
                }
            } catch (throwable: Throwable) {
                CrashShieldHandler.onCrash(listener, throwable)
                null
            }
        } catch (throwable: Throwable) {
            CrashShieldHandler.onCrash(ActivityLayoutListener::class.java, throwable)
            null
        }
    }

    /**
     * Removes the activity's cached layout listener and unregisters it from the root view.
     */
    @JvmStatic
    fun _removeLayoutListener(activity: Activity) {
        val activityHashCode = activity.hashCode()
        val listeners = if (CrashShieldHandler.isTracked(ActivityLayoutListener::class.java)) null else try {
            ActivityLayoutListener.listeners
        } catch (throwable: Throwable) {
            CrashShieldHandler.onCrash(ActivityLayoutListener::class.java, throwable)
            null
        }
        // Removing from the map first means a later add for this activity builds a fresh listener,
        // even if the observer step below fails.
        val listener = listeners!!.remove(activityHashCode)
        if (listener != null) {
            if (CrashShieldHandler.isTracked(ActivityLayoutListener::class.java)) null else try {
                if (CrashShieldHandler.isTracked(listener)) null else try {
                    // The listener is taken off the observer only when it was marked attached. The
                    // cache entry is dropped either way.
                    if (listener.attached.getAndSet(false)) {
                        // The root view is looked up again through the weak reference. If the
                        // activity or its root view is gone, the listener is not taken off any
                        // observer here.
                        val parentView: View? = ActivityViewFinder.findRootView(listener.activityRef.get())
                        if (parentView != null) {
                            val vto = parentView.viewTreeObserver
                            if (vto.isAlive) {
                                // On a dead observer the removal is skipped, since
                                // removeOnGlobalLayoutListener would throw there too.
                                vto.removeOnGlobalLayoutListener(listener)
                            }
                        }
                    }
                } catch (throwable: Throwable) {
                    CrashShieldHandler.onCrash(listener, throwable)
                    null
                }
            } catch (throwable: Throwable) {
                CrashShieldHandler.onCrash(ActivityLayoutListener::class.java, throwable)
                null
            }
        }
    }

    /**
     * Resolves a class by name with Class.forName, which also initialises the class.
     */
    @JvmStatic
    fun forNameOrNull(className: String): Class<*>? = if (CrashShieldHandler.isTracked(ActivityHelper::class.java)) null else try {
        try {
            // A missing class yields null without a report. Any other failure is passed to
            // CrashShieldHandler. Once CrashShieldHandler tracks ActivityHelper, this and the reflection helpers
            // below return null without trying.
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            null
        }
    } catch (throwable: Throwable) {
        CrashShieldHandler.onCrash(ActivityHelper::class.java, throwable)
        null
    }

    /**
     * getDeclaredMethod finds methods of any visibility declared on clazz itself, but not
     * inherited ones. It does not make them accessible, so invoking a private one through
     * invokeMethodOrNull ends in IllegalAccessException and null.
     */
    @JvmStatic
    fun getDeclaredMethodOrNull(
        clazz: Class<*>, methodName: String, vararg args: Class<*>
    ): Method? = if (CrashShieldHandler.isTracked(ActivityHelper::class.java)) null else try {
        try {
            clazz.getDeclaredMethod(methodName, *args)
        } catch (e: NoSuchMethodException) {
            null
        }
    } catch (throwable: Throwable) {
        CrashShieldHandler.onCrash(ActivityHelper::class.java, throwable)
        null
    }

    /**
     * getMethod finds only public methods, but it includes inherited ones.
     */
    @JvmStatic
    fun getPublicMethodOrNull(
        clazz: Class<*>, methodName: String, vararg args: Class<*>
    ): Method? = if (CrashShieldHandler.isTracked(ActivityHelper::class.java)) null else try {
        try {
            clazz.getMethod(methodName, *args)
        } catch (e: NoSuchMethodException) {
            null
        }
    } catch (throwable: Throwable) {
        CrashShieldHandler.onCrash(ActivityHelper::class.java, throwable)
        null
    }

    /**
     * For a static method obj may be null, since clazz.cast(null) returns null. Parameters that
     * don't match the method make invoke throw IllegalArgumentException, which only the outer
     * catch reports.
     */
    @JvmStatic
    fun invokeMethodOrNull(
        clazz: Class<*>, method: Method, obj: Any?, vararg params: Any?
    ): Any? = if (CrashShieldHandler.isTracked(ActivityHelper::class.java)) null else try {
        try {
            // clazz.cast throws ClassCastException when obj is not an instance, and the outer
            // catch reports it. An exception thrown by the target method yields null, the same
            // result as a method that returns null.
            method.invoke(clazz.cast(obj), *params)
        } catch (e: IllegalAccessException) {
            null
        } catch (e: InvocationTargetException) {
            null
        }
    } catch (throwable: Throwable) {
        CrashShieldHandler.onCrash(ActivityHelper::class.java, throwable)
        null
    }

    // Hex representation without leading zeros.
    @JvmStatic
    fun toHexString(value: Int): String {
        // Without this early return the loop would strip all eight zero digits and return an empty
        // string. Negative values always give eight digits, because each shift is masked to 4
        // bits; -1 maps every slot to index 15.
        if (value == 0) return "0"
        // CHARS is indexed by nibble value 0 to 15, so it must hold at least 16 characters.
        val digits = HexDigits.CHARS
        // Slot k holds the nibble 7 - k counted from the low end; 0x1A gives nibbles 0, 0, 0, 0,
        // 0, 0, 1, 10.
        val result = charArrayOf(
            digits[value shr 28 and 0xf],
            digits[value shr 24 and 0xf],
            digits[value shr 20 and 0xf],
            digits[value shr 16 and 0xf],
            digits[value shr 12 and 0xf],
            digits[value shr 8 and 0xf],
            digits[value shr 4 and 0xf],
            digits[value and 0xf]
        )
        // A nonzero value has a nonzero nibble, so i stops at 7 at the latest and the result keeps
        // at least one digit.
        var i = 0
        // Skips leading zeros only. 0x1A keeps its last two digits and drops six.
        while (i < 8 && result[i] == '0') i++
        return result.concatToString(i, 8)
    }

    /**
     * Formats length elements starting at offset as [a, b, c], and a length of 0 gives []. Offset
     * and length are not checked, so a slice out of range throws ArrayIndexOutOfBoundsException
     * from the array access.
     */
    @JvmStatic
    fun subarrayContentToString(
        array: Array<out Any?>, offset: Int, length: Int, thisCollection: ArrayBackedList<*>
    ): String {
        // Capacity is only a starting estimate. The builder grows if elements are longer.
        val builder = StringBuilder(length * 3 + 2)
        builder.append("[")
        for (i in 0 until length) {
            if (i > 0) {
                builder.append(", ")
            }
            val element = array[offset + i]
            // A collection that contains itself prints a placeholder instead of recursing into its
            // own toString.
            if (element === thisCollection) {
                builder.append("(this Collection)")
            } else {
                // StringBuilder.append(Any?) writes a null element as the text null.
                builder.append(element)
            }
        }
        builder.append("]")
        return builder.toString()
    }

    /**
     * Stops at the first mismatch. A negative byteCount also returns true, because the loop does
     * not run.
     */
    @JvmStatic
    fun arrayRangeEquals(a: ByteArray, aOffset: Int, bOffset: Int, b: ByteArray, byteCount: Int): Boolean {
        // No bounds check here: the caller must keep both ranges inside their arrays. A byteCount
        // of 0 returns true.
        for (i in 0 until byteCount) {
            if (a[i + aOffset] != b[i + bOffset]) return false
        }
        return true
    }

    /**
     * A single sign test on (offset or byteCount) catches either value being negative. Checking
     * size - offset < byteCount instead of offset + byteCount > size avoids Long overflow. For
     * example, size=10, offset=4, byteCount=7 fails because 6 < 7.
     */
    @JvmStatic
    fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
        // An offset equal to size with a byteCount of 0 passes, as an empty range at the end.
        if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }

    // Clears the elements in [fromIndex, toIndex).
    @JvmStatic
    fun resetRange(array: Array<Any?>, fromIndex: Int, toIndex: Int) {
        // The range is half-open, and it does nothing when fromIndex >= toIndex.
        for (index in fromIndex until toIndex) {
            // Setting the slots to null drops the array's references to the old elements, so they
            // can be garbage collected.
            array[index] = null
        }
    }
}

/**
 * Builds Headers from alternating name and value strings after copying, trimming and checking each
 * pair. A call with no arguments has an even count and yields Headers over an empty array.
 */
@Suppress("UNCHECKED_CAST", "SENSELESS_COMPARISON")
fun headersOf(vararg  headers: String):Headers{
    // The copy is trimmed in place below, so the caller's array is left unchanged.
    val headerss = headers.clone() as Array<String> // Defensive copy of the headers.
    // Entries alternate name, value, so an odd count leaves a name without a value.
    if (headerss.size % 2 != 0) {
        throw IllegalArgumentException("Expected alternating header names and values")
    }

    // Trim the headers.
    for (i in headerss.indices) {
        // The parameter type is non-null, but callers from Java can still pass null elements.
        if (headerss[i] == null) throw IllegalArgumentException("Headers cannot be null")
        // Kotlin's trim removes all leading and trailing whitespace, tabs and line breaks
        // included.
        headerss[i] = headerss[i].trim().toString()
    }

    // Validate the headers.
    for (i in 0 until headerss.size step  2) {
        // i steps by two over an array of even size, so i + 1 is always in range.
        val name= headerss[i]
        val value = headerss[i + 1]
        // These checks run on the trimmed strings, so surrounding whitespace never reaches them.
        com.bumptech.glide.e.e(name)
        com.bumptech.glide.e.f(value, name)
    }

    // Headers receives the trimmed copy, with names at even indexes and values at odd ones.
    return Headers(headerss)
}
