/*
 * Selection callback for a popup list. Kind 0 applies the chosen RatioData to AdvancedFragment,
 * any other kind applies a ThemeData, and both then dismiss the popup window.
 */
package app.advanced

import android.widget.PopupWindow
import com.caltabex.aiartgenerator.model.RatioData
import com.caltabex.aiartgenerator.model.ThemeData
import com.caltabex.aiartgenerator.ui.advanced.AdvancedFragment

class PopupSelectCallback(
    private val kind: Int,
    private val window: PopupWindow,
    private val fragment: AdvancedFragment
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // The value is applied before dismiss, so a value of the wrong type throws before
                // the window closes.
                fragment.applyRatio(value as RatioData)
                window.dismiss()
            }

            else -> {
                fragment.applyTheme(value as ThemeData)
                window.dismiss()
            }
        }
        return Unit
    }
}
