package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of dialog_settings. subscribeView is the upgrade card, subscribedView the manage-subscription button, inviteCodeView the invite-code row.
 */
public final class SettingsDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;
  @NonNull
  public final ImageView btnClose;
  @NonNull
  public final ImageView btnCopyReferral;
  @NonNull
  public final TextView btnEnterCode;
  @NonNull
  public final TextView btnEnterCodeBellow;
  @NonNull
  public final LinearLayout btnFeedback;
  @NonNull
  public final TextView btnManageSub;
  @NonNull
  public final LinearLayout btnShareApp;
  @NonNull
  public final ConstraintLayout layoutEnterCode;
  @NonNull
  public final CardView layoutSubs;
  @NonNull
  public final TextView tvCode1;
  @NonNull
  public final TextView tvCode2;
  @NonNull
  public final TextView tvCode3;
  @NonNull
  public final TextView tvCode4;
  @NonNull
  public final TextView tvCode5;
  @NonNull
  public final TextView tvCode6;
  @NonNull
  public final CardView subscribeView;
  @NonNull
  public final TextView subscribedView;
  @NonNull
  public final ConstraintLayout inviteCodeView;

  public SettingsDialogBinding(@NonNull final ConstraintLayout root, @NonNull final ImageView btnClose, @NonNull final ImageView btnCopyReferral, @NonNull final TextView btnEnterCode, @NonNull final TextView btnEnterCodeBellow, @NonNull final LinearLayout btnFeedback, @NonNull final TextView btnManageSub, @NonNull final LinearLayout btnShareApp, @NonNull final ConstraintLayout layoutEnterCode, @NonNull final CardView layoutSubs, @NonNull final TextView tvCode1, @NonNull final TextView tvCode2, @NonNull final TextView tvCode3, @NonNull final TextView tvCode4, @NonNull final TextView tvCode5, @NonNull final TextView tvCode6) {
    this.rootLayout = root;
    this.btnClose = btnClose;
    this.btnCopyReferral = btnCopyReferral;
    this.btnEnterCode = btnEnterCode;
    this.btnEnterCodeBellow = btnEnterCodeBellow;
    this.btnFeedback = btnFeedback;
    this.btnManageSub = btnManageSub;
    this.btnShareApp = btnShareApp;
    this.layoutEnterCode = layoutEnterCode;
    this.layoutSubs = layoutSubs;
    this.tvCode1 = tvCode1;
    this.tvCode2 = tvCode2;
    this.tvCode3 = tvCode3;
    this.tvCode4 = tvCode4;
    this.tvCode5 = tvCode5;
    this.tvCode6 = tvCode6;
    this.subscribeView = layoutSubs;
    this.subscribedView = btnManageSub;
    this.inviteCodeView = layoutEnterCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }
}
