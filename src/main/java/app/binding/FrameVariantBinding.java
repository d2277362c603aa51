package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Only the root frame is kept, whichever of the layouts sharing this class was inflated.
 */
public final class FrameVariantBinding implements ViewBinding {
  // Which of the layouts sharing this class was inflated
  public final int variant;
  @NonNull
  public final FrameLayout rootLayout;

  public FrameVariantBinding(@NonNull final FrameLayout frameLayout, final int variant) {
    this.variant = variant;
    this.rootLayout = frameLayout;
  }

  @Override
  @NonNull
  public final View getRoot() {
    // Cases 0 to 5 and the default all return the frame, so variant 6 from the second constructor
    // lands here too.
    switch (this.variant) {
      case 0:
        return this.rootLayout;
      case 1:
        return this.rootLayout;
      case 2:
        return this.rootLayout;
      case 3:
        return this.rootLayout;
      case 4:
        return this.rootLayout;
      case 5:
        return this.rootLayout;
      default:
        return this.rootLayout;
    }
  }

  /**
   * Always records variant 6. The ConstraintLayout argument is accepted but never stored.
   */
  public FrameVariantBinding(@NonNull final FrameLayout frameLayout, @NonNull final ConstraintLayout constraintLayout) {
    this.variant = 6;
    this.rootLayout = frameLayout;
  }
}
