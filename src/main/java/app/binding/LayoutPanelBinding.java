/*
 * Holds a FrameLayout root with one ImageView and two TextViews, shared by several layouts; the
 * one used is recorded in variant, and getRoot returns the root.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutPanelBinding implements ViewBinding {
  // Which of the layouts sharing this class was inflated
  public final int variant;
  @NonNull
  public final FrameLayout rootLayout;
  @NonNull
  public final ImageView imageView;
  @NonNull
  public final TextView textView;
  @NonNull
  public final TextView textView2;

  /**
   * variant is stored as given, and the only code here that reads it is getRoot.
   */
  public LayoutPanelBinding(@NonNull final FrameLayout frameLayout, @NonNull final ImageView imageView, @NonNull final TextView textView, @NonNull final TextView textView2, final int variant) {
    this.variant = variant;
    this.rootLayout = frameLayout;
    this.imageView = imageView;
    this.textView = textView;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public final View getRoot() {
    // Both branches return rootLayout, so every variant value gives the same root.
    switch (this.variant) {
      case 0:
        return this.rootLayout;
      default:
        return this.rootLayout;
    }
  }
}
