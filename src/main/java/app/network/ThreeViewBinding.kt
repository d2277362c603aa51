package app.network

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * Multi-purpose holder; the meaning of its slots depends on [mode].
 */
class ThreeViewBinding : ViewBinding {
    val mode: Int
    var primary: Any? = null
    var secondary: Any? = null
    var container: Any? = null
    var tertiary: Any? = null

    constructor(group: ViewGroup, view: View, view1: View, view2: View, mode: Int) {
        this.mode = mode
        container = group
        primary = view
        secondary = view1
        tertiary = view2
    }

    /** The three view slots of the binding role, in constructor order. */
    val store: View get() = primary as View
    val holder: View get() = secondary as View
    val delegate: View get() = tertiary as View

    /** Mode 7 (item_history): remove button, picture, prompt. */
    val btnRemoveItem: View get() = store
    val imgDiscover: ImageView get() = holder as ImageView
    val tvTitle: TextView get() = delegate as TextView

    /** Mode 9 (layout_seed): done button, new-seed button, seed field. */
    val btnDone: View get() = store
    val btnNewSeed: View get() = holder
    val edtSeed: View get() = delegate

    override fun getRoot(): View = when (mode) {
        2, 3, 4, 5, 7, 8, 9 -> container as ConstraintLayout
        6 -> container as LinearLayout
        else -> container as TableRow
    }
}
