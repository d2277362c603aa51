/*
 * Wraps a root and two child views for several small layouts, with an int mode telling which
 * layout it came from. The same two views are published under every name set, whatever the mode.
 * Callers must read the names that fit the layout they inflated.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * One class for the small layouts with a root and two views, the mode coming before the views:
 * 12 the generate-error dialog (btn_cancel, btn_try_again), 14 a result strip
 * item (img_photo, layout_frame), 15 an aspect-ratio item (img_ratio, tv_ratio).
 */
public final class ItemResultEditorBinding implements ViewBinding {
  /**
   * Only stored. The constructor never checks it, and every name set below is filled in every
   * mode.
   */
  public final int mode;
  @NonNull
  public final View rootView;
  @NonNull
  public final View first;
  @NonNull
  public final View second;
  // Mode 12: generate-error dialog
  @NonNull
  public final View btnCancel;
  @NonNull
  public final View btnTryAgain;
  // Mode 14: result strip item
  @NonNull
  public final View imgPhoto;
  @NonNull
  public final View layoutFrame;
  // Mode 15: aspect-ratio item; null in the other modes
  public final ImageView imgRatio;
  public final TextView tvRatio;

  /**
   * Here mode is the second argument, whereas PopupNegativeBinding takes it last.
   */
  public ItemResultEditorBinding(@NonNull final View view, final int mode, @NonNull final View first, @NonNull final View second) {
    this.mode = mode;
    this.rootView = view;
    this.first = first;
    this.second = second;
    this.btnCancel = first;
    this.btnTryAgain = second;
    this.imgPhoto = first;
    this.layoutFrame = second;
    // The typed pair does not depend on mode. imgRatio is non-null exactly when first is an
    // ImageView, and tvRatio exactly when second is a TextView.
    this.imgRatio = first instanceof ImageView ? (ImageView) first : null;
    this.tvRatio = second instanceof TextView ? (TextView) second : null;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return this.rootView;
  }
}
