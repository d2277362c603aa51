/*
 * Holds panel layouts made of a root View, a FrameLayout, a ConstraintLayout and a TextView, and
 * records in variant which layout was used. Two constructors take the views in different orders,
 * and the four-view one fixes variant at 2. Each view can also be reached through an alias field,
 * and getRoot returns rootView.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ConstraintPanelBinding implements ViewBinding {
  // Which of the layouts sharing this class was inflated
  public final int variant;
  @NonNull
  public final View rootView;
  @NonNull
  public final FrameLayout frameLayout;
  @NonNull
  public final ConstraintLayout constraintLayout;
  @NonNull
  public final TextView textView;

  // Aliases: the same views under the names the screens read
  public final TextView titleText;
  public final ConstraintLayout constraintRoot;
  public final FrameLayout contentFrame;

  /**
   * The caller passes the variant number, and nothing here checks it against the views it
   * supplies.
   */
  public ConstraintPanelBinding(@NonNull final View view, @NonNull final FrameLayout frameLayout, @NonNull final ConstraintLayout constraintLayout, @NonNull final TextView textView, final int variant) {
    this.variant = variant;
    this.rootView = view;
    this.frameLayout = frameLayout;
    this.contentFrame = this.frameLayout;
    this.constraintLayout = constraintLayout;
    this.constraintRoot = this.constraintLayout;
    this.textView = textView;
    this.titleText = this.textView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    // Every branch returns rootView, so no variant value changes the result, including values that
    // have no case of their own.
    switch (this.variant) {
      case 0:
        return this.rootView;
      case 1:
        return this.rootView;
      default:
        return this.rootView;
    }
  }

  /**
   * Fills the same fields as the five-argument constructor, but the TextView comes second and
   * variant is fixed at 2 instead of being passed in.
   */
  public ConstraintPanelBinding(@NonNull final View view, @NonNull final TextView textView, @NonNull final FrameLayout frameLayout, @NonNull final ConstraintLayout constraintLayout) {
    this.variant = 2;
    this.rootView = view;
    this.textView = textView;
    this.titleText = this.textView;
    this.frameLayout = frameLayout;
    this.contentFrame = this.frameLayout;
    this.constraintLayout = constraintLayout;
    this.constraintRoot = this.constraintLayout;
  }
}
