/*
 * On each touch down, it plays a copy animation on the anchor layout and shows the popup near the
 * touch point, positioned relative to the preview text. It then starts a DismissTimer that closes
 * the popup after three seconds; dismissing the popup earlier cancels that timer.
 */
package app.preview;

import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.binding.FrameVariantBinding;
import databinding.PreviewDiscoverBinding;

import com.caltabex.aiartgenerator.R;
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment;

public final class PopupTouchListener implements View.OnTouchListener {
    public final PreviewDiscoverFragment fragment;
    public final FrameVariantBinding anchorBinding;
    public final PopupWindow popupWindow;

    public PopupTouchListener(PreviewDiscoverFragment fragment, FrameVariantBinding anchorBinding, PopupWindow popupWindow) {
        this.fragment = fragment;
        this.anchorBinding = anchorBinding;
        this.popupWindow = popupWindow;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Animation copyAnimation = AnimationUtils.loadAnimation(this.fragment.requireContext(), R.anim.show_copy);
            View anchorView = this.anchorBinding.rootLayout;
            anchorView.startAnimation(copyAnimation);

            TextView textView = ((PreviewDiscoverBinding) this.fragment.getBinding()).tvPreview;
            // Centres the popup horizontally on the touch point: a touch at x 200 with an anchor
            // 100 wide gives an offset of 150.
            int pointX = ((int) event.getX()) - anchorView.getMeasuredWidth() / 2;
            // showAsDropDown measures from the text view's bottom edge. Subtracting its height
            // moves to the top, adding the touch y reaches the finger, and subtracting the anchor
            // height lifts the popup above it. For example, text height 400, y 300 and anchor 80
            // give -180.
            int pointY = -((PreviewDiscoverBinding) this.fragment.getBinding()).tvPreview.getHeight() + (int) event.getY() - anchorView.getMeasuredHeight();
            this.popupWindow.showAsDropDown(textView, pointX, pointY, Gravity.CENTER);
            CountDownTimer timer = new DismissTimer(this.popupWindow, 0);
            this.popupWindow.setOnDismissListener(timer::cancel);
            timer.start();
        }
        // Returning true consumes every event, including moves and ups that do nothing here.
        return true;
    }
}
