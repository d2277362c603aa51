/*
 * Groups device-level actions; openBrowser hands a URL to whatever app answers a VIEW intent, and
 * if no app does, it shows a short toast instead of letting the exception escape.
 */
package app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.caltabex.aiartgenerator.R

/**
 * Device-level actions. (The Android-id status is read through ActivityHelper.getStatusAndroidId.)
 */
object DeviceUtils {

    /** Opens [url] in the browser; a toast says so when no app can open it. */
    fun openBrowser(activity: Activity, url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.txt_no_browser, Toast.LENGTH_SHORT).show()
        }
    }
}
