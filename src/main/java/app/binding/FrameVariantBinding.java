package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltabex.aiartgenerator.R;

/**
 * Only the root frame is kept, whichever of the layouts sharing this class was inflated; the
 * copy-prompt popup also keeps its copy button.
 */
public final class FrameVariantBinding implements ViewBinding {
  // Which of the layouts sharing this class was inflated
  public final int variant;
  @NonNull
  public final FrameLayout rootLayout;
  // Variant 6 (copy-prompt popup) only; null in the other variants
  public final View btnCopy;

  public FrameVariantBinding(@NonNull final FrameLayout frameLayout, final int variant) {
    this.variant = variant;
    this.rootLayout = frameLayout;
    this.btnCopy = null;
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
   * Always records variant 6, the copy-prompt popup, keeping its copy button.
   */
  public FrameVariantBinding(@NonNull final FrameLayout frameLayout, @NonNull final View btnCopy) {
    this.variant = 6;
    this.rootLayout = frameLayout;
    this.btnCopy = btnCopy;
  }

  /**
   * Inflates the copy-prompt popup (R.layout.popup_copy, root FrameLayout, btn_copy required)
   * without a parent.
   */
  @NonNull
  public static FrameVariantBinding inflate(@NonNull final LayoutInflater inflater) {
    final View root = inflater.inflate(R.layout.popup_copy, null, false);
    final View btnCopy = ViewBindings.findChildViewById(root, R.id.btn_copy);
    if (btnCopy == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.btn_copy)));
    }
    return new FrameVariantBinding((FrameLayout) root, btnCopy);
  }
}
