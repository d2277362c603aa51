/*
 * Holds the waiting screen's views as fields: a cancel button, an image, a progress bar and two
 * text views. getBtnClose and getImageResult add no views; they return btnCancel and imgDiscover,
 * so code using either name works on the same object.
 */
package bindings;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.caltabex.aiartgenerator.debugview.TestImageView;

/**
 * Binding of fragment_process (the waiting screen), built by ProcessFragment.createBinding. The
 * cancel button is also read as btnClose and the image as imageResult.
 */
public final class FragmentProcessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;
  @NonNull
  public final TextView btnCancel;
  @NonNull
  public final TestImageView imgDiscover;
  @NonNull
  public final ProgressBar progressTime;
  @NonNull
  public final TextView tvEstimatedTime;
  @NonNull
  public final TextView tvPercent;

  public FragmentProcessBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnCancel,
      @NonNull TestImageView imgDiscover, @NonNull ProgressBar progressTime,
      @NonNull TextView tvEstimatedTime, @NonNull TextView tvPercent) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.imgDiscover = imgDiscover;
    this.progressTime = progressTime;
    this.tvEstimatedTime = tvEstimatedTime;
    this.tvPercent = tvPercent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public TextView getBtnClose() {
    // The same button as btnCancel, so a click listener set through one name replaces one set
    // through the other.
    return btnCancel;
  }

  @NonNull
  public TestImageView getImageResult() {
    // Returns imgDiscover itself, so an image set through getImageResult appears in imgDiscover.
    return imgDiscover;
  }
}
