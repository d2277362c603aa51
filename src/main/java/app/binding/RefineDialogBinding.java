package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of dialog_refine. When a refined image arrives the preview hides the input (optionMask = inputText,
 * layoutOptionsMask = btnProcess) and shows the comparison (optionRefine = layoutResult) and strength (optionStrength).
 * inputText is the prompt field (also promptInput, refineInput, promptEdit); seekBar is seekbarPrompt; the other aliases are the names the preview callbacks read.
 */
public final class RefineDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;
  @NonNull
  public final TextView btnApply;
  @NonNull
  public final TextView btnClear;
  @NonNull
  public final FrameLayout btnClose;
  @NonNull
  public final ImageView btnDisableKeyboard;
  @NonNull
  public final TextView btnDiscard;
  @NonNull
  public final AppCompatButton btnOriginal;
  @NonNull
  public final TextView btnParse;
  @NonNull
  public final TextView btnProcess;
  @NonNull
  public final AppCompatButton btnRefined;
  @NonNull
  public final EditText inputText;
  @NonNull
  public final ImageView imgOriginal;
  @NonNull
  public final ImageView imgResult;
  @NonNull
  public final TableRow layoutButtonApply;
  @NonNull
  public final TableRow layoutKeyboard;
  @NonNull
  public final LinearLayout layoutPopup;
  @NonNull
  public final ConstraintLayout layoutResult;
  @NonNull
  public final LinearLayout layoutStrength;
  @NonNull
  public final AppCompatSeekBar seekbarPrompt;
  @NonNull
  public final TextView tvStrengthValue;
  @NonNull
  public final EditText promptInput;
  @NonNull
  public final EditText refineInput;
  @NonNull
  public final EditText promptEdit;
  @NonNull
  public final AppCompatSeekBar seekBar;
  @NonNull
  public final ImageView editIcon;
  @NonNull
  public final ImageView ivPhoto;
  @NonNull
  public final ImageView ivRefine;
  @NonNull
  public final View optionMask;
  @NonNull
  public final View layoutOptionsMask;
  @NonNull
  public final View optionRefine;
  @NonNull
  public final View optionStrength;
  @NonNull
  public final AppCompatButton btnMask;
  @NonNull
  public final AppCompatButton btnRefine;

  public RefineDialogBinding(@NonNull final ConstraintLayout root, @NonNull final TextView btnApply, @NonNull final TextView btnClear, @NonNull final FrameLayout btnClose, @NonNull final ImageView btnDisableKeyboard, @NonNull final TextView btnDiscard, @NonNull final AppCompatButton btnOriginal, @NonNull final TextView btnParse, @NonNull final TextView btnProcess, @NonNull final AppCompatButton btnRefined, @NonNull final EditText inputText, @NonNull final ImageView imgOriginal, @NonNull final ImageView imgResult, @NonNull final TableRow layoutButtonApply, @NonNull final TableRow layoutKeyboard, @NonNull final LinearLayout layoutPopup, @NonNull final ConstraintLayout layoutResult, @NonNull final LinearLayout layoutStrength, @NonNull final AppCompatSeekBar seekbarPrompt, @NonNull final TextView tvStrengthValue) {
    this.rootLayout = root;
    this.btnApply = btnApply;
    this.btnClear = btnClear;
    this.btnClose = btnClose;
    this.btnDisableKeyboard = btnDisableKeyboard;
    this.btnDiscard = btnDiscard;
    this.btnOriginal = btnOriginal;
    this.btnParse = btnParse;
    this.btnProcess = btnProcess;
    this.btnRefined = btnRefined;
    this.inputText = inputText;
    this.imgOriginal = imgOriginal;
    this.imgResult = imgResult;
    this.layoutButtonApply = layoutButtonApply;
    this.layoutKeyboard = layoutKeyboard;
    this.layoutPopup = layoutPopup;
    this.layoutResult = layoutResult;
    this.layoutStrength = layoutStrength;
    this.seekbarPrompt = seekbarPrompt;
    this.tvStrengthValue = tvStrengthValue;
    this.promptInput = inputText;
    this.refineInput = inputText;
    this.promptEdit = inputText;
    this.seekBar = seekbarPrompt;
    this.editIcon = btnDisableKeyboard;
    this.ivPhoto = imgOriginal;
    this.ivRefine = imgResult;
    this.optionMask = inputText;
    this.layoutOptionsMask = btnProcess;
    this.optionRefine = layoutResult;
    this.optionStrength = layoutStrength;
    this.btnMask = btnOriginal;
    this.btnRefine = btnRefined;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }
}
