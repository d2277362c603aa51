/*
 * Wraps a root and four child views for several small layouts, with mode naming which one. The
 * constructor stores the four views and publishes them under every layout's name set, whatever the
 * mode. bind finds the four views by id and always builds mode 0. Other modes must be built with
 * the constructor directly.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltabex.aiartgenerator.R;

/**
 * One class for the small layouts with a root and four views (mode tells which).
 * Mode 0 is the negative-prompt input (layout_negative include, popup_negative sheet), 1 the
 * feedback confirm popup, 3 the save popup. The four views are kept in constructor order and
 * under the names each layout's code reads.
 */
public final class PopupNegativeBinding implements ViewBinding {
  /**
   * Only stored. The constructor never checks it.
   */
  public final int mode;
  @NonNull
  public final View rootView;
  @NonNull
  public final View first;
  @NonNull
  public final View second;
  @NonNull
  public final View third;
  @NonNull
  public final View fourth;

  // Mode 0: negative prompt (btn_done, btn_paste, btn_clear, edt_negative)
  @NonNull
  public final View container;
  @NonNull
  public final View imageButton;
  @NonNull
  public final View secondTextButton;
  @NonNull
  public final View firstTextButton;
  @NonNull
  public final View editText;
  @NonNull
  public final View edtNegative;

  // Mode 1: feedback confirm popup
  @NonNull
  public final View btnDismiss;
  @NonNull
  public final View btnWriteFeedback;
  @NonNull
  public final View layoutBg;
  @NonNull
  public final View layoutPopup;

  // Mode 3: save popup
  @NonNull
  public final View btnClose;
  @NonNull
  public final View btnSaveLow;
  @NonNull
  public final View btnSub;
  @NonNull
  public final View btnWatchAds;

  /**
   * Unlike ItemResultEditorBinding, mode comes last here.
   */
  public PopupNegativeBinding(@NonNull final View view, @NonNull final View first, @NonNull final View second, @NonNull final View third, @NonNull final View fourth, final int mode) {
    this.mode = mode;
    this.rootView = view;
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
    // The root view itself, not one of the four children.
    this.container = view;
    this.imageButton = first;
    // The names do not follow argument order. secondTextButton takes the second argument and
    // firstTextButton the third, so from bind they are btn_paste and btn_clear.
    this.secondTextButton = second;
    this.firstTextButton = third;
    this.editText = fourth;
    this.edtNegative = fourth;
    this.btnDismiss = first;
    this.btnWriteFeedback = second;
    this.layoutBg = third;
    this.layoutPopup = fourth;
    this.btnClose = first;
    this.btnSaveLow = second;
    this.btnSub = third;
    this.btnWatchAds = fourth;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return this.rootView;
  }

  /**
   * Binds a negative-prompt layout (mode 0): btn_done, btn_paste, btn_clear and edt_negative are
   * all required.
   */
  @NonNull
  public static PopupNegativeBinding bind(@NonNull final View view) {
    // id is updated before each lookup. On failure it still holds the id that was not found: if
    // btn_clear is missing, the message names btn_clear.
    int id = R.id.btn_done;
    // Looks below view for the id. A null result sends control straight to the throw.
    final View btnDone = ViewBindings.findChildViewById(view, id);
    if (btnDone != null) {
      id = R.id.btn_paste;
      final View btnPaste = ViewBindings.findChildViewById(view, id);
      if (btnPaste != null) {
        id = R.id.btn_clear;
        final View btnClear = ViewBindings.findChildViewById(view, id);
        if (btnClear != null) {
          id = R.id.edt_negative;
          final View edtNegative = ViewBindings.findChildViewById(view, id);
          if (edtNegative != null) {
            // Mode is fixed at 0, since only that layout's ids are searched.
            return new PopupNegativeBinding(view, btnDone, btnPaste, btnClear, edtNegative, 0);
          }
        }
      }
    }
    // Reached only when one of the four lookups returns null. The exception names the resource of
    // that id.
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }
}
