/*
 * Wraps a root and two child views for several small layouts, with mode recording which layout it
 * stands for; nothing here checks mode. btnClose and btnInstall are the same objects as first and
 * second, so popup code and generic code reach the same two views.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * One class for the small layouts with a root and two views (mode tells which was inflated): the
 * install popup (mode 1: btn_close, btn_install) and the overlay panels the editor screens include.
 */
public final class EditorOverlayBinding implements ViewBinding {
  public final int mode;
  @NonNull
  public final View rootView;
  @NonNull
  public final View first;
  @NonNull
  public final View second;
  // Mode 1: install popup
  @NonNull
  public final View btnClose;
  @NonNull
  public final View btnInstall;

  public EditorOverlayBinding(@NonNull final View view, @NonNull final View first, @NonNull final View second, final int mode) {
    this.mode = mode;
    this.rootView = view;
    this.first = first;
    this.second = second;
    this.btnClose = first;
    this.btnInstall = second;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return this.rootView;
  }
}
