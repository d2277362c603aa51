/*
 * Holds direct references to the AI theme screen's views, so the fragment reaches them without
 * lookups. There is no inflate or bind step: whoever builds it passes every view to the
 * constructor, and getRoot returns the ConstraintLayout given as rootLayout. The four fields set
 * at the end of the constructor are second names for views already passed in, not separate views,
 * so a change made through either name shows on the same widget.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.caltabex.aiartgenerator.ui.custom.ai_editor.compare_ai.LayoutCompareAI;
import com.google.android.material.card.MaterialCardView;

/**
 * Binding of fragment_ai_select_theme (AISelectThemeFragment). themeImage, uploadLayout and
 * imageLayout are the names the Clear action uses for imgPhoto, layoutSelectPhoto and
 * layoutGenerate; anchorView (the strength popup's anchor) is btnStrength.
 */
public final class FragmentAiSelectThemeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;
  @NonNull
  public final LinearLayout btnClear;
  @NonNull
  public final FrameLayout btnClose;
  @NonNull
  public final ConstraintLayout btnGenerate;
  @NonNull
  public final ConstraintLayout btnSelectPhoto;
  @NonNull
  public final LinearLayout btnStrength;
  @NonNull
  public final MaterialCardView cardImage;
  @NonNull
  public final MaterialCardView cardPhoto;
  @NonNull
  public final ImageView imgPhoto;
  @NonNull
  public final LayoutCompareAI layoutCompare;
  @NonNull
  public final ConstraintLayout layoutGenerate;
  @NonNull
  public final ConstraintLayout layoutSelectPhoto;
  @NonNull
  public final TextView tvNameTheme;
  @NonNull
  public final TextView tvStrengthValue;
  @NonNull
  public final View anchorView;
  @NonNull
  public final ImageView themeImage;
  @NonNull
  public final ConstraintLayout uploadLayout;
  @NonNull
  public final ConstraintLayout imageLayout;

  /**
   * Every argument is stored exactly as given and nothing is looked up or checked. The caller must
   * therefore pass children of the same inflated tree in this order; neighbouring
   * ConstraintLayouts could be swapped without a compile error.
   */
  public FragmentAiSelectThemeBinding(@NonNull final ConstraintLayout rootLayout, @NonNull final LinearLayout btnClear, @NonNull final FrameLayout btnClose, @NonNull final ConstraintLayout btnGenerate, @NonNull final ConstraintLayout btnSelectPhoto, @NonNull final LinearLayout btnStrength, @NonNull final MaterialCardView cardImage, @NonNull final MaterialCardView cardPhoto, @NonNull final ImageView imgPhoto, @NonNull final LayoutCompareAI layoutCompare, @NonNull final ConstraintLayout layoutGenerate, @NonNull final ConstraintLayout layoutSelectPhoto, @NonNull final TextView tvNameTheme, @NonNull final TextView tvStrengthValue) {
    this.rootLayout = rootLayout;
    this.btnClear = btnClear;
    this.btnClose = btnClose;
    this.btnGenerate = btnGenerate;
    this.btnSelectPhoto = btnSelectPhoto;
    this.btnStrength = btnStrength;
    this.cardImage = cardImage;
    this.cardPhoto = cardPhoto;
    this.imgPhoto = imgPhoto;
    this.layoutCompare = layoutCompare;
    this.layoutGenerate = layoutGenerate;
    this.layoutSelectPhoto = layoutSelectPhoto;
    this.tvNameTheme = tvNameTheme;
    this.tvStrengthValue = tvStrengthValue;
    // Only references are copied, so each alias always points at the same object as btnStrength,
    // imgPhoto, layoutSelectPhoto or layoutGenerate, and both names stay final for the binding's
    // life.
    this.anchorView = btnStrength;
    this.themeImage = imgPhoto;
    this.uploadLayout = layoutSelectPhoto;
    this.imageLayout = layoutGenerate;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return this.rootLayout;
  }
}
