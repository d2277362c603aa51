/*
 * Counts down three seconds in one-second steps, then dismisses the popup if it is still showing.
 * The ticks do nothing, so only the finish has an effect.
 */
package app.preview;

import android.os.CountDownTimer;
import android.widget.PopupWindow;

public final class DismissTimer extends CountDownTimer {
    public final int mode;
    public final PopupWindow popupWindow;

    public DismissTimer(PopupWindow popupWindow, int mode) {
        // A 3000 ms total with 1000 ms steps means onTick fires about three times before onFinish.
        super(3000L, 1000L);
        this.mode = mode;
        this.popupWindow = popupWindow;
    }

    private void handleShow(long millisUntilFinished) {}

    private void handleHide(long millisUntilFinished) {}

    @Override
    public final void onFinish() {
        // Every mode value takes the same steps.
        switch (this.mode) {
            case 0:
                if (this.popupWindow.isShowing()) {
                    this.popupWindow.dismiss();
                }

                this.cancel();
                break;
            default:
                if (this.popupWindow.isShowing()) {
                    this.popupWindow.dismiss();
                }

                this.cancel();
                break;
        }

    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}
