/*
 * @JvmField makes canOpen a plain static field, so Kotlin and Java code read and write the same
 * process-wide value.
 */
package com.bumptech.glide

/**
 * The app's global "a subscribe sheet may open" flag: true while
 * no paywall is showing. Openers check it and clear it before showing SubscribeFragment; the
 * paywalls set it back in onDestroyView.
 */
object SubscribeSheetFlag {
    @JvmField
    var canOpen: Boolean = true
}
