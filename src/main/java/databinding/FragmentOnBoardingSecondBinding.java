/*
 * Maps the onboarding prompt screen's views to fields, including two nested bindings for the
 * prompt box and the keyboard row. bind searches the inflated tree with the helper find, which
 * throws as soon as an id is absent. The views are therefore checked in the order written, and the
 * first missing one is the one reported. The nested bindings are assembled here by hand from views
 * found under their own containers.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltabex.aiartgenerator.R;

/**
 * Binding of fragment_on_boarding_second (the first prompt), built by
 * generate_onboard.OnBoardingSecondFragment; bind() serves the older ui.onboarding copy.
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

  /**
   * Binds an inflated fragment_on_boarding_second. guideline22 and tv_random must exist too, but
   * are not kept.
   */
  @NonNull
  public static FragmentOnBoardingSecondBinding bind(@NonNull View view) {
    AppCompatButton btnContinue = find(view, R.id.btn_continue);
    TableRow btnRandomInspiration = find(view, R.id.btn_random_inspiration);
    FrameLayout frameBackground = find(view, R.id.frame_background);
    find(view, R.id.guideline22);
    CardView layoutInputView = find(view, R.id.layout_input);
    // The inner view shares the id layout_input with its CardView container. The search starts at
    // the container's children, so it finds the inner view.
    LayoutInputBinding layoutInput = new LayoutInputBinding(layoutInputView,
        find(layoutInputView, R.id.edt_generate), find(layoutInputView, R.id.layout_input), 4);
    // The keyboard row is passed both as the nested binding's root and as its layoutKeyboard
    // field, so both refer to one TableRow. Its three buttons are searched only under this row.
    TableRow keyboardRow = find(view, R.id.layout_keyboard);
    LayoutKeyboardBinding layoutKeyboard = new LayoutKeyboardBinding(keyboardRow,
        find(keyboardRow, R.id.btn_clear_text), find(keyboardRow, R.id.btn_done),
        find(keyboardRow, R.id.btn_parse), keyboardRow);
    ConstraintLayout parentLayout = find(view, R.id.parent_layout);
    find(view, R.id.tv_random);
    // The cast expects the layout's root to be a RelativeLayout; any other root type throws
    // ClassCastException here, after every lookup has passed.
    return new FragmentOnBoardingSecondBinding((RelativeLayout) view, btnContinue,
        btnRandomInspiration, frameBackground, layoutInput, layoutKeyboard, parentLayout);
  }

  /** Failing here names the missing id's resource, not just its number. */
  @NonNull
  private static <T extends View> T find(@NonNull View root, int id) {
    // T is inferred from the caller's target type, so the cast is unchecked inside this method. A
    // view of the wrong class fails at the caller's assignment with ClassCastException, not here.
    T found = ViewBindings.findChildViewById(root, id);
    if (found == null) {
      throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
    return found;
  }
}
