/*
 * Stores the theme prompt screen's views as fields so callers can reach them without lookups.
 * Nothing is inflated or found here: each field holds exactly the object passed in, and the alias
 * fields add no views of their own. Fields marked Nullable may be absent from the layout, so
 * readers must check them for null before use.
 */
package binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.caltabex.aiartgenerator.ui.custom.CustomEditText;
import com.google.android.material.card.MaterialCardView;

/**
 * View binding of fragment_type_theme, built by TypeThemeFragment.createBinding. The cross-promo views are optional. promptInput/themePromptInput are edtGenerate; overlay is the theme header (layoutTheme), shown again before the screen closes so the return transition has its shared view.
 */
public final class TypeThemeBinding implements ViewBinding {
  /**
   * Private, unlike the other fields; it is reached only through getRoot.
   */
  @NonNull
  private final LinearLayout rootLayout;
  @NonNull
  public final ConstraintLayout btnAdvanced;
  @NonNull
  public final TextView btnClear;
  @NonNull
  public final ImageView btnClose;
  @NonNull
  public final ImageView btnDisableKeyboard;
  @NonNull
  public final ConstraintLayout btnGenerate;
  /**
   * May be null when the layout has no install button.
   */
  @Nullable
  public final TextView btnInstall;
  @NonNull
  public final TextView btnParse;
  @NonNull
  public final FrameLayout btnRandomManual;
  /**
   * May be null together with the other cross-promo views, so a null check must come before any
   * use.
   */
  @Nullable
  public final MaterialCardView cardCrossPromo;
  @NonNull
  public final CustomEditText edtGenerate;
  @NonNull
  public final ImageView imgTheme;
  @NonNull
  public final ImageView imgTheme2;
  /**
   * Nullable, so code touching the content layout must handle its absence.
   */
  @Nullable
  public final LinearLayout layoutContent;
  @NonNull
  public final LinearLayout layoutGenerate;
  @NonNull
  public final TableRow layoutKeyboard;
  @NonNull
  public final ConstraintLayout layoutTheme;
  @NonNull
  public final TextView tvNameTheme;
  @NonNull
  public final CustomEditText promptInput;
  @NonNull
  public final CustomEditText themePromptInput;
  @NonNull
  public final ConstraintLayout overlay;

  /**
   * Takes 18 views and no alias arguments; the three alias fields are filled from edtGenerate and
   * layoutTheme at the end.
   */
  public TypeThemeBinding(@NonNull final LinearLayout root, @NonNull final ConstraintLayout btnAdvanced, @NonNull final TextView btnClear, @NonNull final ImageView btnClose, @NonNull final ImageView btnDisableKeyboard, @NonNull final ConstraintLayout btnGenerate, @Nullable final TextView btnInstall, @NonNull final TextView btnParse, @NonNull final FrameLayout btnRandomManual, @Nullable final MaterialCardView cardCrossPromo, @NonNull final CustomEditText edtGenerate, @NonNull final ImageView imgTheme, @NonNull final ImageView imgTheme2, @Nullable final LinearLayout layoutContent, @NonNull final LinearLayout layoutGenerate, @NonNull final TableRow layoutKeyboard, @NonNull final ConstraintLayout layoutTheme, @NonNull final TextView tvNameTheme) {
    this.rootLayout = root;
    this.btnAdvanced = btnAdvanced;
    this.btnClear = btnClear;
    this.btnClose = btnClose;
    this.btnDisableKeyboard = btnDisableKeyboard;
    this.btnGenerate = btnGenerate;
    this.btnInstall = btnInstall;
    this.btnParse = btnParse;
    this.btnRandomManual = btnRandomManual;
    this.cardCrossPromo = cardCrossPromo;
    this.edtGenerate = edtGenerate;
    this.imgTheme = imgTheme;
    this.imgTheme2 = imgTheme2;
    this.layoutContent = layoutContent;
    this.layoutGenerate = layoutGenerate;
    this.layoutKeyboard = layoutKeyboard;
    this.layoutTheme = layoutTheme;
    this.tvNameTheme = tvNameTheme;
    // The same object as edtGenerate, so all three names share text, focus and listeners; a
    // TextWatcher added through one also fires for edits made through another.
    this.promptInput = edtGenerate;
    this.themePromptInput = edtGenerate;
    // overlay and layoutTheme are one view, so changing the visibility or alpha of either changes
    // both.
    this.overlay = layoutTheme;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }
}
