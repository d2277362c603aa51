/*
 * Holds the three text buttons of the keyboard row and the row itself, exactly as the caller
 * passes them; getRoot returns the row. FragmentOnBoardingSecondBinding passes the same TableRow
 * for rootView and layoutKeyboard, so in that case both fields name one view.
 */
package databinding;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of the row shown above the keyboard (include layout_keyboard): clear, done, paste.
 */
public final class LayoutKeyboardBinding implements ViewBinding {
  @NonNull
  private final TableRow rootView;
  @NonNull
  public final TextView btnClearText;
  @NonNull
  public final TextView btnDone;
  @NonNull
  public final TextView btnParse;
  @NonNull
  public final TableRow layoutKeyboard;

  /**
   * Views are stored unchecked, in the order clear, done, paste.
   */
  public LayoutKeyboardBinding(@NonNull TableRow rootView, @NonNull TextView btnClearText,
      @NonNull TextView btnDone, @NonNull TextView btnParse, @NonNull TableRow layoutKeyboard) {
    this.rootView = rootView;
    this.btnClearText = btnClearText;
    this.btnDone = btnDone;
    this.btnParse = btnParse;
    this.layoutKeyboard = layoutKeyboard;
  }

  @Override
  @NonNull
  public TableRow getRoot() {
    return rootView;
  }
}
