/*
 * Holds a layout with a ConstraintLayout root, two inner ConstraintLayouts, four ImageViews, a
 * LinearLayout and a TextView. Each non-root view is stored in a positional field and in an alias
 * field that names the same object, and getRoot returns the root. The caller finds the views, and
 * the constructor only stores them.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ImageGridBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;
  @NonNull
  public final ConstraintLayout constraintLayout2;
  @NonNull
  public final ConstraintLayout constraintLayout3;
  @NonNull
  public final ImageView imageView;
  @NonNull
  public final ImageView imageView2;
  @NonNull
  public final ImageView imageView3;
  @NonNull
  public final ImageView imageView4;
  @NonNull
  public final LinearLayout linearLayout;
  @NonNull
  public final TextView textView;

  // Aliases: the same views under the names the screens read
  public final ConstraintLayout leftPanel;
  public final ConstraintLayout rightPanel;
  public final ImageView iconOne;
  public final ImageView iconTwo;
  public final ImageView iconThree;
  public final ImageView iconFour;
  public final LinearLayout labelPanel;
  public final TextView titleText;

  /**
   * The arguments are positional, so swapping two of the four ImageViews or the two inner
   * ConstraintLayouts still compiles but puts the wrong views behind names such as iconOne or
   * leftPanel.
   */
  public ImageGridBinding(@NonNull final ConstraintLayout constraintLayout, @NonNull final ConstraintLayout constraintLayout2, @NonNull final ConstraintLayout constraintLayout3, @NonNull final ImageView imageView, @NonNull final ImageView imageView2, @NonNull final ImageView imageView3, @NonNull final ImageView imageView4, @NonNull final LinearLayout linearLayout, @NonNull final TextView textView) {
    this.rootLayout = constraintLayout;
    // Each alias is assigned from the field set just before it, so imageView and iconOne, for
    // example, always refer to the same ImageView.
    this.constraintLayout2 = constraintLayout2;
    this.leftPanel = this.constraintLayout2;
    this.constraintLayout3 = constraintLayout3;
    this.rightPanel = this.constraintLayout3;
    this.imageView = imageView;
    this.iconOne = this.imageView;
    this.imageView2 = imageView2;
    this.iconTwo = this.imageView2;
    this.imageView3 = imageView3;
    this.iconThree = this.imageView3;
    this.imageView4 = imageView4;
    this.iconFour = this.imageView4;
    this.linearLayout = linearLayout;
    this.labelPanel = this.linearLayout;
    this.textView = textView;
    this.titleText = this.textView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return this.rootLayout;
  }
}
