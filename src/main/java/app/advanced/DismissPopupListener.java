/*
 * Click listener that dismisses the popup window it was given whenever the view it is attached to
 * is clicked.
 */
package app.advanced;

import android.view.View;
import android.widget.PopupWindow;

public final class DismissPopupListener implements View.OnClickListener {

    /**
     * Kept as given; onClick dismisses the popup whatever this value is.
     */
    public final int type;
    public final PopupWindow popupWindow;

    public DismissPopupListener(PopupWindow popupWindow, int type) {
        this.type = type;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
    }
}
