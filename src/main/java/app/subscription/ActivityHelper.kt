/*
 * Persists subscription and usage state (first-use time, refill time, credits, refill count,
 * prices, endpoint, free-mode flag, Android-ID status) as key/value pairs in an Activity's private
 * SharedPreferences. Every accessor calls getPreferences on the Activity it is given, and that
 * file is scoped to the activity's class. A value saved through one activity class is therefore
 * invisible when read through a different one. Setters stage a single key on an editor and commit
 * it with apply().
 */
package app.subscription

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import com.caltabex.aiartgenerator.utils.StatusAndroidId

object ActivityHelper {

    /**
     * Returns 0 when the key was never written, so a stored 0 and a missing value look the same to
     * callers.
     */
    @JvmStatic
    fun getTimeFirstUsing(anyActivity: Activity): Long {
        val activity = anyActivity
        return activity.getPreferences(Context.MODE_PRIVATE)
            .getLong("TIME_FIRST_USING", 0)
    }

    @JvmStatic
    fun setTimeFirstUsing(anyActivity: Activity, timeFirstUsing: Long) {
        val activity = anyActivity
        val sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putLong("TIME_FIRST_USING", timeFirstUsing)
        // apply() updates the in-memory map at once, so a getter called right after sees the new
        // value, while the disk write happens in the background.
        editor.apply()

    }

    /**
     * Same default-0 behaviour as the first-use time.
     */
    @JvmStatic
    fun getTimeRefill(anyActivity: Activity): Long {
        val activity = anyActivity
        return activity.getPreferences(Context.MODE_PRIVATE)
            .getLong("TIME_REFILL", 0)
    }

    @JvmStatic
    fun setTimeRefill(anyActivity: Activity, timeRefill: Long) {
        val activity = anyActivity
        val sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putLong("TIME_REFILL", timeRefill)
        editor.apply()

    }

    /**
     * With no stored value the balance reads as 0.
     */
    @JvmStatic
    fun getCredits(anyActivity: Activity): Int {
        val activity = anyActivity
        return activity.getPreferences(Context.MODE_PRIVATE)
            .getInt("CREDITS", 0)
    }

    @JvmStatic
    fun setCredits(anyActivity: Activity, credits: Int) {
        val activity = anyActivity
        val sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putInt("CREDITS", credits)
        editor.apply()

    }

    /**
     * Price strings are stored exactly as passed, with no parsing or formatting.
     */
    @JvmStatic
    fun setPriceYear(anyActivity: Activity, priceYear: String) {
        val activity = anyActivity
        val sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putString("PRICE_YEAR", priceYear)
        editor.apply()

    }

    @JvmStatic
    fun setPriceWeek(anyActivity: Activity, priceWeek: String) {
        val activity = anyActivity
        val sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putString("PRICE_WEEK", priceWeek)
        editor.apply()

    }

    @JvmStatic
    fun getStatusAndroidId(anyActivity: FragmentActivity): StatusAndroidId {
        val activity = anyActivity
        val statusId = activity.getPreferences(Context.MODE_PRIVATE)
            .getInt("STATUS_ANDROID_ID", 0)
        // Decodes the stored int: 1 gives ADDED and 2 gives NO_ADD, while 0, a missing key or any
        // other number such as 7 gives ERROR.
        return when (statusId) {
            0 -> StatusAndroidId.ERROR
            1 -> StatusAndroidId.ADDED
            2 -> StatusAndroidId.NO_ADD
            else -> StatusAndroidId.ERROR
        }
    }

    @JvmStatic
    fun setStatusAndroidId(anyActivity: Activity, status: StatusAndroidId) {
        val activity = anyActivity
        val sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        // Persists the enum's value field, which the getter decodes back through the mapping
        // above.
        editor.putInt("STATUS_ANDROID_ID", status.value)
        editor.apply()

    }

    @JvmStatic
    fun getEndPoint(anyActivity: FragmentActivity): String {
        val activity = anyActivity
        // The Elvis fallback keeps the return type non-null even if the stored entry comes back
        // null.
        return activity.getPreferences(Context.MODE_PRIVATE)
            .getString("END_POINT", "") ?: ""
    }

    @JvmStatic
    fun setEndPoint(anyActivity: Activity, endpoint: String) {
        val activity = anyActivity
        val sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putString("END_POINT", endpoint)
        editor.apply()

    }

    /**
     * Defaults to 0 when unset.
     */
    @JvmStatic
    fun getShowYearlyAtSecond(anyActivity: FragmentActivity): Long {
        val activity = anyActivity
        return activity.getPreferences(Context.MODE_PRIVATE)
            .getLong("SHOW_YEARLY_AT_SECOND", 0)
    }

    @JvmStatic
    fun setFreeMode(anyActivity: FragmentActivity, isFreeMode: Boolean) {
        val activity = anyActivity
        val sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        // Written as a Boolean, so it must be read with getBoolean; reading this key with another
        // typed getter throws ClassCastException.
        editor.putBoolean("IS_FREE_MODE", isFreeMode)
        editor.apply()

    }

    // Stored in the same Activity SharedPreferences bag.
    @JvmStatic
    fun getRefillCount(anyActivity: Activity): Int {
        // Unlike the other numeric keys, this defaults to 6, so a fresh install reports 6 until
        // setRefillCount stores a value.
        val activity = anyActivity
        return activity.getPreferences(Context.MODE_PRIVATE)
            .getInt("REFILL_COUNT", 6)
    }
    @JvmStatic
    fun setRefillCount(anyActivity: Activity, count: Int) {
        val activity = anyActivity
        val sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        // Overwrites any earlier count; no bounds are checked, so negative values are stored too.
        editor.putInt("REFILL_COUNT", count)
        editor.apply()
    }
}
