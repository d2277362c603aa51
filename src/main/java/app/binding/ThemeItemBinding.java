package app.binding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltabex.aiartgenerator.R;

/**
 * One class for the small layouts with a root and five views (mode tells which).
 * Mode 0 is the replace-prompt card (bind), 1 the feedback popup, 2 a theme list item. The five
 * views are kept in constructor order and under the names each layout's code reads.
 */
public final class ThemeItemBinding implements ViewBinding {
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
  @Nullable
  public final View fifth;

  // Mode 0: replace-prompt card. The buttons are wired by position: first clears, second
  // pastes, third submits.
  @NonNull
  public final View confirmButton;
  @NonNull
  public final View cancelButton;
  @NonNull
  public final View closeButton;
  // The prompt field; null when the layout is not the replace-prompt card.
  public final EditText promptEditText;
  public final EditText edtReplacePrompt;
  @Nullable
  public final View backdrop;

  // Mode 1: feedback popup
  @NonNull
  public final View btnHappy;
  @NonNull
  public final View btnNormal;
  @NonNull
  public final View btnSad;
  @NonNull
  public final View layoutBg;
  @Nullable
  public final View layoutPopup;

  // Mode 2: theme list item
  @NonNull
  public final View buttonRight;
  @NonNull
  public final View imgTheme;
  @NonNull
  public final View imgTheme2;
  @NonNull
  public final View themeLayout;
  @Nullable
  public final View tvNameTheme;

  public ThemeItemBinding(@NonNull final View view, @NonNull final View first, @NonNull final View second, @NonNull final View third, @NonNull final View fourth, @Nullable final View fifth, final int mode) {
    this.mode = mode;
    this.rootView = view;
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
    this.fifth = fifth;
    this.confirmButton = first;
    this.cancelButton = second;
    this.closeButton = third;
    this.promptEditText = fourth instanceof EditText ? (EditText) fourth : null;
    this.edtReplacePrompt = this.promptEditText;
    this.backdrop = fifth;
    this.btnHappy = first;
    this.btnNormal = second;
    this.btnSad = third;
    this.layoutBg = fourth;
    this.layoutPopup = fifth;
    this.buttonRight = first;
    this.imgTheme = second;
    this.imgTheme2 = third;
    this.themeLayout = fourth;
    this.tvNameTheme = fifth;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return this.rootView;
  }

  /**
   * Binds a replace-prompt card (mode 0): btn_clear, btn_paste, btn_submit and
   * edt_replace_prompt are required, layout_bg is optional.
   */
  @NonNull
  public static ThemeItemBinding bind(@NonNull final View view) {
    int id = R.id.btn_clear;
    final View btnClear = ViewBindings.findChildViewById(view, id);
    if (btnClear != null) {
      id = R.id.btn_paste;
      final View btnPaste = ViewBindings.findChildViewById(view, id);
      if (btnPaste != null) {
        id = R.id.btn_submit;
        final View btnSubmit = ViewBindings.findChildViewById(view, id);
        if (btnSubmit != null) {
          id = R.id.edt_replace_prompt;
          final View edtReplacePrompt = ViewBindings.findChildViewById(view, id);
          if (edtReplacePrompt instanceof EditText) {
            final View layoutBg = ViewBindings.findChildViewById(view, R.id.layout_bg);
            return new ThemeItemBinding(view, btnClear, btnPaste, btnSubmit, edtReplacePrompt, layoutBg, 0);
          }
        }
      }
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }
}
