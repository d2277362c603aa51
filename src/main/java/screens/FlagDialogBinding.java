/*
 * Holds the views of the report dialog. The root is private and reached through getRoot; the other
 * views are public fields.
 */
package screens;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of fragment_dialog_flag (report an image: three reasons, then a thank-you panel).
 */
public final class FlagDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;
  @NonNull
  public final FrameLayout btnClose;
  @NonNull
  public final TextView btnOk;
  @NonNull
  public final TextView btnSexualContent;
  @NonNull
  public final TextView btnTerroristContent;
  @NonNull
  public final TextView btnViolence;
  @NonNull
  public final LinearLayout layoutFlagInappropriate;
  @NonNull
  public final LinearLayout layoutThankYou;

  /**
   * The caller looks up every view and passes it in. Nothing here checks them beyond the NonNull
   * annotations, which are not enforced at run time.
   */
  public FlagDialogBinding(@NonNull final ConstraintLayout root, @NonNull final FrameLayout btnClose, @NonNull final TextView btnOk, @NonNull final TextView btnSexualContent, @NonNull final TextView btnTerroristContent, @NonNull final TextView btnViolence, @NonNull final LinearLayout layoutFlagInappropriate, @NonNull final LinearLayout layoutThankYou) {
    this.rootLayout = root;
    this.btnClose = btnClose;
    this.btnOk = btnOk;
    this.btnSexualContent = btnSexualContent;
    this.btnTerroristContent = btnTerroristContent;
    this.btnViolence = btnViolence;
    this.layoutFlagInappropriate = layoutFlagInappropriate;
    this.layoutThankYou = layoutThankYou;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // getRoot returns the ConstraintLayout type itself, narrowing ViewBinding's View return type.
    return rootLayout;
  }
}
