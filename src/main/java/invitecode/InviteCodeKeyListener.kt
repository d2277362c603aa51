/*
 * A backspace on an empty box becomes an erase of the previous box, so the six boxes behave like a
 * single field when deleting.
 */
package invitecode

import android.view.KeyEvent
import android.view.View
import app.binding.FragmentEnterInviteCodeBinding
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.EnterInviteCodeFragment

/**
 * Backspace in an empty invite-code box goes back one box and clears it. [indexFromEnd] counts
 * from the last box: 0 is box 6, 4 is box 2 (box 1 has no earlier box).
 */
class InviteCodeKeyListener(
    private val binding: FragmentEnterInviteCodeBinding,
    private val fragment: EnterInviteCodeFragment,
    private val indexFromEnd: Int
) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_DEL || event?.action != KeyEvent.ACTION_DOWN) return false
        val boxes = InviteCodeFocusListener.boxes(binding)
        // indexFromEnd 0 gives index 5. An index of 0 falls through to the box's normal key
        // handling. Returning false leaves the key to the box itself, which deletes its own
        // character when it has one.
        val index = boxes.size - 1 - indexFromEnd
        if (index <= 0 || boxes[index].text.isNotEmpty()) return false
        fragment.hideError()
        val previous = boxes[index - 1]
        previous.setText("")
        previous.requestFocus()
        return true
    }
}
