/*
 * A single Function0 class serves as many small UI callbacks. Each instance captures one value and
 * a kind number. invoke casts the value to the type that kind needs, then dismisses a dialog or
 * popup, refreshes a view, fires a stored callback, fills in a random seed or reveals the
 * invite-code input. Most kinds return Unit, while kind 21 returns a list produced by the captured
 * function.
 */
package androidx.room

import app.home.HomePagerAdapter
import android.view.View
import android.widget.PopupWindow
import com.caltabex.aiartgenerator.ui.custom.CustomEditText
import com.caltabex.aiartgenerator.ui.dialog.nsfw.GenerateNSFWDialog
import com.caltabex.aiartgenerator.ui.history.HistoryFragment
import com.caltabex.aiartgenerator.ui.webview.WebViewFragment
import app.binding.FragmentAiEditorBinding
import app.binding.FragmentEnterInviteCodeBinding
import app.ext.moveCursorToEnd
import app.util2.AppUtils
import java.util.Random
import javax.net.ssl.SSLPeerUnverifiedException
import app.listeners.KeyboardLayoutHelper
import app.listeners.ScreenHolder
import app.network.ThreeViewBinding

// Zero-argument function whose body is selected by [kind]; [target] is the captured value.
class TargetAction(val target: Any?, val kind: Int) : Function0<Any?> {
    /**
     * Each kind expects its own target type. Kinds above 21 fall through to the list cast at the
     * end.
     */
    override fun invoke(): Any? {
        return when(kind) {
            6 -> {
                val holder = target as ThreeViewBinding
                // nextInt(Int.MAX_VALUE) yields 0 to 2147483646, so the seed is never negative.
                val seed = Random().nextInt(Int.MAX_VALUE).toLong()
                (holder.edtSeed as CustomEditText).setText(seed.toString())
                val edtSeed = holder.edtSeed as CustomEditText
                // The cursor is moved after setText so that further typing appends to the new
                // seed.
                moveCursorToEnd(edtSeed)
                // Unit is written explicitly so the branch's value is Unit rather than the result
                // of the last call.
                Unit
            }
            7 -> {
                (target as PopupWindow).dismiss()
                Unit
            }
            // Returns the captured value unchanged.
            8 -> target
            9 -> {
                (target as FragmentAiEditorBinding).editorView.refresh()
                Unit
            }
            // Nothing happens when the fragment's openGenerateTab is null.
            12 -> {
                (target as HistoryFragment).openGenerateTab?.invoke()
                Unit
            }
            // Nothing happens when the adapter's onClick is null.
            13 -> {
                (target as HomePagerAdapter).onClick?.invoke()
                Unit
            }
            // Registers the shared KeyboardLayoutHelper.preDrawListener on the holder's decor
            // view, so that listener runs before each draw of that view tree.
            14 -> {
                (target as ScreenHolder).decorView.viewTreeObserver.addOnPreDrawListener(KeyboardLayoutHelper.preDrawListener)
                Unit
            }
            16 -> {
                (target as WebViewFragment).dismiss()
                Unit
            }
            // The hint is hidden and the input is shown.
            17 -> {
                (target as FragmentEnterInviteCodeBinding).layoutHint.setVisibility(View.GONE)
                (target as FragmentEnterInviteCodeBinding).layoutInput.setVisibility(View.VISIBLE)
                val input: View = (target as FragmentEnterInviteCodeBinding).edtInviteCode
                // Focus is requested before the keyboard is shown so the keyboard targets the
                // invite-code field.
                input.requestFocus()
                AppUtils.showKeyboard(input)
                Unit
            }
            20 -> {
                (target as GenerateNSFWDialog).dismiss()
                Unit
            }
            21 -> {
                // Only SSLPeerUnverifiedException becomes an empty list. Any other exception
                // propagates to the caller.
                val list: List<*> = try {
                    (target as () -> Any?).invoke() as List<*>
                } catch (e: SSLPeerUnverifiedException) {
                    emptyList<Any?>()
                }
                // list holds either the function's List result or the empty list. A result that is
                // not a List throws ClassCastException instead, because the catch does not take
                // that exception.
                list
            }
            else -> target as List<*>
        }
    }
}
