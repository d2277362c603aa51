package databinding;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of fragment_on_boarding_second (the first prompt), built by
 * generate_onboard.OnBoardingSecondFragment.
 */
public final class FragmentOnBoardingSecondBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;
  @NonNull
  public final AppCompatButton btnContinue;
  @NonNull
  public final TableRow btnRandomInspiration;
  @NonNull
  public final FrameLayout frameBackground;
  @NonNull
  public final LayoutInputBinding layoutInput;
  @NonNull
  public final LayoutKeyboardBinding layoutKeyboard;
  @NonNull
  public final ConstraintLayout parentLayout;

  public FragmentOnBoardingSecondBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton btnContinue, @NonNull TableRow btnRandomInspiration,
      @NonNull FrameLayout frameBackground, @NonNull LayoutInputBinding layoutInput,
      @NonNull LayoutKeyboardBinding layoutKeyboard, @NonNull ConstraintLayout parentLayout) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.btnRandomInspiration = btnRandomInspiration;
    this.frameBackground = frameBackground;
    this.layoutInput = layoutInput;
    this.layoutKeyboard = layoutKeyboard;
    this.parentLayout = parentLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
