/*
 * Callback with a branch fixed by kind: 0 copies each context element into a shared array, any
 * other kind toggles an editor binding and shows a popup under the given view; state and extra are
 * cast on every call, so they must match the kind.
 */
package app.coroutines.context

import android.view.Gravity
import android.view.View
import android.widget.PopupWindow

import androidx.core.view.isVisible

import app.layout.ItemResultEditorBinding

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

class ActionHandler(
    private val kind: Int,
    private val state: Any?,
    private val extra: Any?
) :
    (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val list = state as Array<CoroutineContext>
                val ref = extra as Ref.IntRef
                val element = p2 as CoroutineContext.Element
                // Writes at the counter and then advances it, so successive calls fill slots 0, 1,
                // 2 in order and the array needs one slot per element.
                list[ref.element++] = element
                return Unit
            }

            else -> {
                val binding = state as ItemResultEditorBinding
                val popup = extra as PopupWindow
                val anchor = p1 as View
                val isFavorite = p2 as Boolean
                binding.content.isVisible = isFavorite
                binding.placeholder.isVisible = !isFavorite
                // The x offset centers the binding's measured anchor under the view: width 200 and
                // measured width 40 give (200 - 40) / 2 = 80, shifted 8 pixels down.
                popup.showAsDropDown(anchor, (anchor.width - binding.anchor.measuredWidth) / 2, 8, Gravity.CENTER)
                return Unit
            }
        }
    }
}
