/*
 * Plain holder for the prompt box views, filled by whoever constructs it:
 * FragmentOnBoardingSecondBinding.bind passes the card, the CustomEditText and the inner
 * GradientFrameLayout. getRoot returns the card.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.caltabex.aiartgenerator.ui.custom.CustomEditText;
import com.caltabex.aiartgenerator.ui.custom.onboard.GradientFrameLayout;

/**
 * Binding of the onboarding prompt box (include layout_input): the card, its edit text and the
 * animated gradient frame inside it (also id layout_input).
 */
public final class LayoutInputBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;
  @NonNull
  public final CustomEditText edtGenerate;
  @NonNull
  public final GradientFrameLayout layoutInput;
  public final int mode;

  /**
   * No view is looked up or checked here, so the caller must pass views taken from the card's own
   * tree.
   */
  public LayoutInputBinding(@NonNull CardView rootView, @NonNull CustomEditText edtGenerate,
      @NonNull GradientFrameLayout layoutInput, int mode) {
    this.rootView = rootView;
    this.edtGenerate = edtGenerate;
    this.layoutInput = layoutInput;
    this.mode = mode;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
