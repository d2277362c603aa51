/*
 * The six code boxes are kept filling left to right. boxes() is the single box order that this
 * listener, the key listener and the text watcher all use.
 */
package invitecode

import android.view.View
import android.widget.EditText
import app.binding.FragmentEnterInviteCodeBinding

/**
 * Focus of invite-code box [index] (0..5): boxes are filled in order, so a box that gains focus
 * while an earlier one is still empty hands the focus to that first empty box.
 */
class InviteCodeFocusListener(
    private val binding: FragmentEnterInviteCodeBinding,
    private val index: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) return
        val boxes = boxes(binding)
        val firstEmpty = boxes.indexOfFirst { it.text.isEmpty() }
        // indexOfFirst returns -1 when every box is filled, which is outside 0 until index. For
        // example, with index 3 and box 1 empty, focus moves to box 1. Otherwise the cursor goes
        // to the end of the focused box's text.
        if (firstEmpty in 0 until index) {
            boxes[firstEmpty].requestFocus()
        } else {
            (v as? EditText)?.let { it.setSelection(it.text.length) }
        }
    }

    companion object {
        fun boxes(binding: FragmentEnterInviteCodeBinding): List<EditText> = listOf(
            binding.edtCode1, binding.edtCode2, binding.edtCode3,
            binding.edtCode4, binding.edtCode5, binding.edtCode6
        )
    }
}
