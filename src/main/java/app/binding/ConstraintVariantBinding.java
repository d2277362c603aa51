package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Only the root ConstraintLayout is kept for any of the layouts sharing this class.
 */
public final class ConstraintVariantBinding implements ViewBinding {
  // Which of the layouts sharing this class was inflated
  public final int variant;
  @NonNull
  public final ConstraintLayout rootLayout;
  // Variant 3 (strength popup) only; null in the other variants
  public final LinearLayout frameContent;
  public final AppCompatSeekBar seekbarStrength;
  // The part that is animated or measured: frameContent for variant 3, else the root
  @NonNull
  public final View layoutContent;

  public ConstraintVariantBinding(@NonNull final ConstraintLayout constraintLayout, final int variant) {
    this.variant = variant;
    this.rootLayout = constraintLayout;
    this.frameContent = null;
    this.seekbarStrength = null;
    this.layoutContent = constraintLayout;
  }

  @Override
  @NonNull
  public final View getRoot() {
    // Variants 0 to 3 and any other value all return the same root.
    switch (this.variant) {
      case 0:
        return this.rootLayout;
      case 1:
        return this.rootLayout;
      case 2:
        return this.rootLayout;
      default:
        return this.rootLayout;
    }
  }

  /**
   * Always records variant 3, keeping the content frame and the seek bar.
   */
  public ConstraintVariantBinding(@NonNull final ConstraintLayout constraintLayout, @NonNull final LinearLayout linearLayout, @NonNull final AppCompatSeekBar appCompatSeekBar) {
    this.variant = 3;
    this.rootLayout = constraintLayout;
    this.frameContent = linearLayout;
    this.seekbarStrength = appCompatSeekBar;
    this.layoutContent = linearLayout;
  }
}
