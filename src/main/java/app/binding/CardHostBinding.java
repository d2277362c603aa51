/*
 * Wraps a card layout: a ConstraintLayout root holding one nested ThemeItemBinding, which can be
 * reached through two field names that refer to the same object.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.binding.ThemeItemBinding;

public final class CardHostBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;
  @NonNull
  public final ThemeItemBinding themeItemBinding;
  // The same card, under the name the replace-prompt screen reads
  @NonNull
  public final ThemeItemBinding cardHolder;

  /**
   * Both card fields get the same ThemeItemBinding, so anything set on its views through one name
   * shows through the other.
   */
  public CardHostBinding(@NonNull final ConstraintLayout constraintLayout, @NonNull final ThemeItemBinding themeItemBinding) {
    this.rootLayout = constraintLayout;
    this.themeItemBinding = themeItemBinding;
    this.cardHolder = themeItemBinding;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return this.rootLayout;
  }
}
