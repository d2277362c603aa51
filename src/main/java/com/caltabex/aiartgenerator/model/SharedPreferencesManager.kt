/*
 * Keeps a few settings and one-way flags as Activity extension functions, each reading or writing
 * one key in the activity's private preferences. getPreferences is tied to the calling activity's
 * class, so a value written from one activity is not seen from another. Writes use apply, so they
 * reach memory at once and disk later.
 */
package com.caltabex.aiartgenerator.model

import android.app.Activity
import android.content.Context

/**
 * Returns an empty string when the key was never set, and the elvis operator guards the nullable
 * return of getString.
 */
fun Activity.getEndpoint() : String {
    val sharedPref = this.getPreferences(Context.MODE_PRIVATE)
    return sharedPref.getString("END_POINT", "") ?: ""
}

fun Activity.getEndpointEnhance() : String {
    val sharedPref = this.getPreferences(Context.MODE_PRIVATE)
    return sharedPref.getString("END_POINT_ENHANCE", "") ?: ""
}

fun Activity.setEndpoint(endpoint : String) {
    val sharedPref = this.getPreferences(Context.MODE_PRIVATE)
    with (sharedPref.edit()) {
        putString("END_POINT", endpoint)
        apply()
    }
}

fun Activity.setEndpointEnhance(endpoint : String) {
    val sharedPref = this.getPreferences(Context.MODE_PRIVATE)
    with (sharedPref.edit()) {
        putString("END_POINT_ENHANCE", endpoint)
        apply()
    }
}

/**
 * Only ever stores true, and no function here clears it, so checkAndroidID returns true from the
 * first call on.
 */
fun Activity.addAndroidID() {
    val sharedPref = this.getPreferences(Context.MODE_PRIVATE)
    with (sharedPref.edit()) {
        putBoolean("ANDROID_ID", true)
        apply()
    }
}

fun Activity.checkAndroidID() : Boolean {
    val sharedPref = this.getPreferences(Context.MODE_PRIVATE)
    return sharedPref.getBoolean("ANDROID_ID", false)
}

/**
 * Falls back to 80 until setRemoveSize has stored a value.
 */
fun Activity.getRemoveSize() : Int {
    val sharedPref = this.getPreferences(Context.MODE_PRIVATE)
    return sharedPref.getInt("REMOVE_SIZE", 80)
}

fun Activity.setRemoveSize(size : Int) {
    val sharedPref = this.getPreferences(Context.MODE_PRIVATE)
    with (sharedPref.edit()) {
        putInt("REMOVE_SIZE", size)
        apply()
    }
}

fun Activity.isSavePhotoSuccess() : Boolean {
    val sharedPref = this.getPreferences(Context.MODE_PRIVATE)
    return sharedPref.getBoolean("SAVE_PHOTO", false)
}

fun Activity.setSavePhotoSuccess() {
    val sharedPref = this.getPreferences(Context.MODE_PRIVATE)
    with (sharedPref.edit()) {
        putBoolean("SAVE_PHOTO", true)
        apply()
    }
}

fun Activity.checkFinishOnBoarding() : Boolean {
    val sharedPref = this.getPreferences(Context.MODE_PRIVATE)
    return sharedPref.getBoolean("FINISH_ON_BOARDING", false)
}

/**
 * Like setSavePhotoSuccess, this flag can only be raised by these functions, never lowered.
 */
fun Activity.setFinishOnBoarding() {
    val sharedPref = this.getPreferences(Context.MODE_PRIVATE)
    with (sharedPref.edit()) {
        putBoolean("FINISH_ON_BOARDING", true)
        apply()
    }
}


/**
 * Defaults to true, so the popup counts as shown until a false is stored.
 */
fun Activity.isShowPopupAnime() : Boolean {
    val sharedPref = this.getPreferences(Context.MODE_PRIVATE)
    return sharedPref.getBoolean("POPUP_ANIME", true)
}

/**
 * Calling with no argument stores false, which hides the popup from then on.
 */
fun Activity.setShowPopupAnime(isShow : Boolean = false) {
    val sharedPref = this.getPreferences(Context.MODE_PRIVATE)
    with (sharedPref.edit()) {
        putBoolean("POPUP_ANIME", isShow)
        apply()
    }
}

fun Activity.isShowBannerAnime() : Boolean {
    val sharedPref = this.getPreferences(Context.MODE_PRIVATE)
    return sharedPref.getBoolean("BANNER_ANIME", true)
}

/**
 * As with the popup, the default argument false turns the banner off.
 */
fun Activity.setShowBannerAnime(isShow : Boolean = false) {
    val sharedPref = this.getPreferences(Context.MODE_PRIVATE)
    with (sharedPref.edit()) {
        putBoolean("BANNER_ANIME", isShow)
        apply()
    }
}
