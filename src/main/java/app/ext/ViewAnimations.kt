package app.ext

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.isVisible
import app.util2.HideOnAnimationEnd

/** Fades [this] in (made visible first). */
fun View.animateShow() {
    animate().setListener(null).cancel()
    if (!isVisible) alpha = 0f
    isVisible = true
    animate().alpha(1f).setDuration(200L).start()
}

@JvmName("animateShowView")
fun animateShow(view: View) = view.animateShow()

/** Fades [this] out, hides it, then runs [onEnd]. */
fun ViewGroup.animateHideWithListener(onEnd: (() -> Unit)?) {
    animate().alpha(0f).setDuration(200L).setListener(HideOnAnimationEnd(this) {
        alpha = 1f
        onEnd?.invoke()
    }).start()
}

@JvmName("animateHideWithListenerView")
fun animateHideWithListener(view: ViewGroup, onEnd: (() -> Unit)?) = view.animateHideWithListener(onEnd)

fun isViewVisible(view: View): Boolean = view.isVisible

/** Puts the cursor after the last character. */
fun EditText.moveCursorToEnd() = setSelection(text?.length ?: 0)

@JvmName("moveCursorToEndOf")
fun moveCursorToEnd(editText: EditText) = editText.moveCursorToEnd()
