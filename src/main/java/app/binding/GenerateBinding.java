/*
 * Holds the Generate screen's root and five typed child views. The constructor only stores them,
 * and getRoot returns the root unchanged.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.caltabex.aiartgenerator.debugview.MinhRecyclerView;

/**
 * Binding of fragment_generate (the Generate tab), built by GenerateFragment.inflateBinding.
 */
public final class GenerateBinding implements ViewBinding {
  /**
   * Typed as plain View, unlike the other bindings here. getRoot therefore offers only View
   * members.
   */
  @NonNull
  private final View rootView;
  @NonNull
  public final ConstraintLayout btnAdvanced;
  @NonNull
  public final ConstraintLayout btnQuick;
  /**
   * Typed as TextView, so only TextView members are available without a cast.
   */
  @NonNull
  public final TextView edtGenerate;
  @NonNull
  public final LinearLayout layoutGenerate;
  /**
   * A custom list type, so its own members need no cast.
   */
  @NonNull
  public final MinhRecyclerView rycTheme;

  public GenerateBinding(@NonNull View rootView, @NonNull ConstraintLayout btnAdvanced,
      @NonNull ConstraintLayout btnQuick, @NonNull TextView edtGenerate,
      @NonNull LinearLayout layoutGenerate, @NonNull MinhRecyclerView rycTheme) {
    this.rootView = rootView;
    this.btnAdvanced = btnAdvanced;
    this.btnQuick = btnQuick;
    this.edtGenerate = edtGenerate;
    this.layoutGenerate = layoutGenerate;
    this.rycTheme = rycTheme;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
