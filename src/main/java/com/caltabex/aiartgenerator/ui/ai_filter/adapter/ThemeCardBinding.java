/*
 * Binds item_ai_filter by looking up the image and name children and casting the root to CardView.
 * If a child is missing, it throws with the resource name of the first missing id. ThemeAdapter
 * calls bind once for each holder it creates.
 */
package com.caltabex.aiartgenerator.ui.ai_filter.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltabex.aiartgenerator.R;

/**
 * Binding of item_ai_filter: the card (root, shared element), the filter image and its name.
 */
public final class ThemeCardBinding implements ViewBinding {
  @NonNull
  public final CardView cardTheme;
  @NonNull
  public final ImageView imgTheme;
  @NonNull
  public final TextView tvNameTheme;

  public ThemeCardBinding(@NonNull final CardView cardTheme, @NonNull final ImageView imgTheme, @NonNull final TextView tvNameTheme) {
    this.cardTheme = cardTheme;
    this.imgTheme = imgTheme;
    this.tvNameTheme = tvNameTheme;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return this.cardTheme;
  }

  @NonNull
  public static ThemeCardBinding bind(@NonNull final View view) {
    // id is reassigned before each lookup, so the exception names the lookup that failed. For
    // example, a missing tv_name_theme leaves id at that value.
    int id = R.id.img_theme;
    final ImageView imgTheme = ViewBindings.findChildViewById(view, id);
    if (imgTheme != null) {
      id = R.id.tv_name_theme;
      final TextView tvNameTheme = ViewBindings.findChildViewById(view, id);
      if (tvNameTheme != null) {
        // The cast throws ClassCastException when the inflated root is not a CardView.
        return new ThemeCardBinding((CardView) view, imgTheme, tvNameTheme);
      }
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }
}
