/*
 * Shows a popup centred above an anchor row, and hides the delete button when deleting is not
 * allowed.
 */
package app.preview

import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import layouts.PopupDeleteBinding

/**
 * Opens the delete/report popup above a row of the result strip (a tap on the selected row).
 * Delete shows only when the strip holds more than one result, as the last one can't be deleted.
 */
class StripPopupAction(
    private val binding: PopupDeleteBinding,
    private val popupWindow: PopupWindow
) : (View, Boolean) -> Unit {
    override fun invoke(anchor: View, canDelete: Boolean) {
        binding.btnDelete.visibility = if (canDelete) View.VISIBLE else View.GONE
        // UNSPECIFIED specs let the content report its natural size before it is shown, and the
        // offsets below use that size.
        binding.root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Example: an anchor 300 by 60 and a popup 200 by 80 give x 50 and y -140, so the popup's
        // bottom meets the anchor's top.
        popupWindow.showAsDropDown(
            anchor,
            (anchor.width - binding.root.measuredWidth) / 2,
            -(anchor.height + binding.root.measuredHeight),
            Gravity.NO_GRAVITY
        )
    }
}
