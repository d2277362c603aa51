/*
 * Edit text that reports a back key press, seen before the soft keyboard handles it, through the
 * onCancelTextInput callback.
 */
package com.caltabex.aiartgenerator.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

class CustomEditText(context: Context, attr: AttributeSet?) :
    AppCompatEditText(context, attr) {
    var onCancelTextInput: ((Unit) -> Unit)? = null

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            onCancelTextInput?.invoke(Unit)
        }
        // Returning super's result keeps the default handling of the key as well.
        return super.onKeyPreIme(keyCode, event)
    }
}
