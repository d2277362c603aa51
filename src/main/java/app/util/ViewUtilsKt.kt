/*
 * Provides small extension helpers: appending values to a StringBuilder, closing a Closeable
 * without hiding an earlier exception, finding the last element of an int progression, wrapping a
 * value in a one-item list, and watching the soft keyboard. Keyboard watching adds a global layout
 * listener to the activity's root view and hands its removal to an observer on the given lifecycle
 * owner.
 */
package app.util

import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import java.io.Closeable
import java.util.Collections
import app.ui.lifecycle.KeyboardStateCallback
import app.ui.lifecycle.LayoutListenerObserver
import app.ui.lifecycle.ListenerRemover
import app.ui.lifecycle.SoftInputLayoutListener

/**
 * The transform's result must be a CharSequence or null, or the cast throws. Chars are appended as
 * chars, null and CharSequences directly, and anything else through toString.
 */
public fun StringBuilder.appendValue(value: Any?, transform: ((Any?) -> Any?)?) {
    if (transform != null) {
        append(transform.invoke(value) as CharSequence?)
    } else if (value == null || value is CharSequence) {
        append(value as CharSequence?)
    } else if (value is Char) {
        append(value)
    } else {
        append(value.toString())
    }
}

/**
 * When a cause exists, a failure in close is added to it as suppressed so the original exception
 * stays primary. Without a cause, the close exception propagates.
 */
public inline fun Closeable?.closeFinally(cause: Throwable?) {
    if (this == null) {
        return
    }
    if (cause == null) {
        close()
    } else {
        try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
    }
}

/**
 * Returns the last value reached from this toward end in steps of step. 0 to 10 by 3 yields 9, 1
 * to 10 by 3 yields 10, and 10 down to 0 by -3 yields 1. If the start is already past end, end is
 * returned, and a zero step throws.
 */
public fun Int.progressionLastElement(end: Int, step: Int): Int {
    return if (step > 0) {
        if (this < end) {
            val positiveRemainder = end % step
            // Maps Kotlin's sign-following remainder into 0 until step: -1 % 3 is -1, which
            // becomes 2.
            val remainder = if (positiveRemainder < 0) positiveRemainder + step else positiveRemainder
            val positiveStartRemainder = this % step
            val startRemainder = if (positiveStartRemainder < 0) positiveStartRemainder + step else positiveStartRemainder
            val diff = (remainder - startRemainder) % step
            val adjustedDiff = if (diff < 0) diff + step else diff
            end - adjustedDiff
        } else end
    } else if (step < 0) {

        if (this > end) {
            val positiveStartRemainder = this % (Math.abs(step))
            val startRemainder = if (positiveStartRemainder < 0) positiveStartRemainder + Math.abs(step) else positiveStartRemainder

            val positiveEndRemainder = end % (Math.abs(step))
            val endRemainder = if (positiveEndRemainder < 0) positiveEndRemainder + Math.abs(step) else positiveEndRemainder

            val diff = (startRemainder - endRemainder) % (Math.abs(step))
            val adjustedDiff = if (diff < 0) diff + Math.abs(step) else diff
            // In descending progressions the offset is added, so the result never goes below end.
            end + adjustedDiff
        } else end

    } else {
        throw IllegalArgumentException("Step is zero.")
    }

}

public fun <T> T.wrapSingle(): List<T> {
    // Collections.singletonList returns an immutable one-element list.
    return Collections.singletonList(this)
}


fun FragmentActivity.observeKeyboard(
    viewLifecycleOwner: LifecycleOwner,
    keyboardStateCallback: KeyboardStateCallback
) {
    val window = window
    val softInputMode = window.attributes.softInputMode
    // check to avoid SOFT_INPUT_ADJUST_NOTHING
    if ((softInputMode and WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
        throw IllegalArgumentException("Parameter:activity window SoftInputMethod is SOFT_INPUT_ADJUST_NOTHING. In this case window will not be resized")
    }
    // Takes the root of the content view's hierarchy, so layout passes anywhere in the window
    // reach the listener.
    val rootView = (findViewById<View>(android.R.id.content) as ViewGroup).rootView

    val listener = SoftInputLayoutListener(this, keyboardStateCallback)
    rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)

    // The listener is wrapped in ListenerRemover and registered, through LayoutListenerObserver,
    // on viewLifecycleOwner's lifecycle, which ties its removal to that owner.
    val observer = LayoutListenerObserver(viewLifecycleOwner, ListenerRemover(this, listener))
    viewLifecycleOwner.lifecycle.addObserver(observer)
}

/** [FragmentActivity.observeKeyboard] in plain-call form. */
@JvmName("observeKeyboardOf")
fun observeKeyboard(
    activity: FragmentActivity,
    viewLifecycleOwner: LifecycleOwner,
    keyboardStateCallback: KeyboardStateCallback
) = activity.observeKeyboard(viewLifecycleOwner, keyboardStateCallback)
