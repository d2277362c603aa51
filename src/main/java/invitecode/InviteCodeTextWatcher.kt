/*
 * This watcher works with the focus and key listeners through the shared box list. Typing advances
 * the focus, and the fragment sets the final label through updateContinueButton.
 */
package invitecode

import android.text.Editable
import android.text.TextWatcher
import app.binding.FragmentEnterInviteCodeBinding
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.EnterInviteCodeFragment

/**
 * Text of invite-code box [index] (0..5): a typed character hides the error and moves on to the
 * next box; the button label follows (Paste while a box is empty, Continue when all six are set).
 */
class InviteCodeTextWatcher(
    private val binding: FragmentEnterInviteCodeBinding,
    private val fragment: EnterInviteCodeFragment,
    private val index: Int
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // An emptied box puts the label back to Paste. When the fragment has no context, the
        // English text is used instead.
        if (s.isNullOrEmpty()) {
            fragment.binding.tvPasteCode.text = fragment.context?.getString(com.caltabex.aiartgenerator.R.string.txt_paste) ?: "Paste"
            return
        }
        fragment.hideError()
        val boxes = InviteCodeFocusListener.boxes(binding)
        // Focus moves on only from the box that has it and never past the last box. Text set into
        // an unfocused box does not pull focus along, and index 5 stays where it is.
        if (index < boxes.size - 1 && boxes[index].hasFocus()) {
            boxes[index + 1].requestFocus()
        }
        if (boxes.all { it.text.isNotEmpty() }) {
            fragment.updateContinueButton()
        }
    }
}
