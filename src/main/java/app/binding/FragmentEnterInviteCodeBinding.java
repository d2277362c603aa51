/*
 * Wraps the views of the invite-code screen. The constructor takes seventeen references, then
 * publishes several of them again under second names. Two fields can hold the very same view
 * object, so a change made through one name shows through the other. Only getRoot exposes the
 * root.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of fragment_enter_invite_code: step 1 (layoutEnterCode, also layoutHint), step 2 with the six code boxes (layoutInvitationCode, also clInviteCode/layoutInput), step 3 (layoutValidCodeSuccess, also clInviteSuccess).
 */
public final class FragmentEnterInviteCodeBinding implements ViewBinding {
  /**
   * Private, so the root is reachable only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootLayout;
  @NonNull
  public final ConstraintLayout btnContinue;
  @NonNull
  public final ConstraintLayout btnEnterCode;
  @NonNull
  public final ConstraintLayout btnPasteCode;
  @NonNull
  public final ConstraintLayout btnSkipCode;
  @NonNull
  public final EditText edtCode1;
  @NonNull
  public final EditText edtCode2;
  @NonNull
  public final EditText edtCode3;
  @NonNull
  public final EditText edtCode4;
  @NonNull
  public final EditText edtCode5;
  @NonNull
  public final EditText edtCode6;
  @NonNull
  public final LinearLayout layoutEnterCode;
  @NonNull
  public final LinearLayout layoutInvitationCode;
  @NonNull
  public final LinearLayout layoutValidCodeSuccess;
  @NonNull
  public final TextView tvCongratulation;
  @NonNull
  public final TextView tvMessageError;
  @NonNull
  public final TextView tvPasteCode;
  /**
   * The codeInput fields get no parameters of their own. Each is the same object as the matching
   * edtCode box, so codeInput1 == edtCode1 is true.
   */
  @NonNull
  public final EditText codeInput1;
  @NonNull
  public final EditText codeInput2;
  @NonNull
  public final EditText codeInput3;
  @NonNull
  public final EditText codeInput4;
  @NonNull
  public final EditText codeInput5;
  @NonNull
  public final EditText codeInput6;
  /**
   * Same object as tvMessageError, so text set through either name shows in one view.
   */
  @NonNull
  public final TextView tvError;
  @NonNull
  public final LinearLayout clInviteCode;
  @NonNull
  public final LinearLayout clInviteSuccess;
  @NonNull
  public final LinearLayout layoutHint;
  @NonNull
  public final LinearLayout layoutInput;
  @NonNull
  public final EditText edtInviteCode;

  /**
   * Only the first seventeen fields come from here. The rest copy parameters, so adding an alias
   * needs no change to this signature.
   */
  public FragmentEnterInviteCodeBinding(@NonNull final ConstraintLayout root, @NonNull final ConstraintLayout btnContinue, @NonNull final ConstraintLayout btnEnterCode, @NonNull final ConstraintLayout btnPasteCode, @NonNull final ConstraintLayout btnSkipCode, @NonNull final EditText edtCode1, @NonNull final EditText edtCode2, @NonNull final EditText edtCode3, @NonNull final EditText edtCode4, @NonNull final EditText edtCode5, @NonNull final EditText edtCode6, @NonNull final LinearLayout layoutEnterCode, @NonNull final LinearLayout layoutInvitationCode, @NonNull final LinearLayout layoutValidCodeSuccess, @NonNull final TextView tvCongratulation, @NonNull final TextView tvMessageError, @NonNull final TextView tvPasteCode) {
    this.rootLayout = root;
    this.btnContinue = btnContinue;
    this.btnEnterCode = btnEnterCode;
    this.btnPasteCode = btnPasteCode;
    this.btnSkipCode = btnSkipCode;
    this.edtCode1 = edtCode1;
    this.edtCode2 = edtCode2;
    this.edtCode3 = edtCode3;
    this.edtCode4 = edtCode4;
    this.edtCode5 = edtCode5;
    this.edtCode6 = edtCode6;
    this.layoutEnterCode = layoutEnterCode;
    this.layoutInvitationCode = layoutInvitationCode;
    this.layoutValidCodeSuccess = layoutValidCodeSuccess;
    this.tvCongratulation = tvCongratulation;
    this.tvMessageError = tvMessageError;
    this.tvPasteCode = tvPasteCode;
    // These lines read parameters, not fields, so they could run in any order relative to the
    // lines above.
    this.codeInput1 = edtCode1;
    this.codeInput2 = edtCode2;
    this.codeInput3 = edtCode3;
    this.codeInput4 = edtCode4;
    this.codeInput5 = edtCode5;
    this.codeInput6 = edtCode6;
    this.tvError = tvMessageError;
    // layoutInvitationCode ends up under three names: layoutInvitationCode, clInviteCode and
    // layoutInput. Hiding clInviteCode therefore also hides layoutInput.
    this.clInviteCode = layoutInvitationCode;
    this.clInviteSuccess = layoutValidCodeSuccess;
    this.layoutHint = layoutEnterCode;
    this.layoutInput = layoutInvitationCode;
    // Only the first of the six boxes. Reading its text gives that box's contents, not the whole
    // code.
    this.edtInviteCode = edtCode1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }
}
