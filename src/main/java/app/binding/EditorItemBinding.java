package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import app.network.NetworkHolder;
import app.popup.PopupNegativeBinding;

import com.caltabex.aiartgenerator.debugview.TestImageView;
import com.caltabex.aiartgenerator.ui.custom.CustomRoundImage;

/**
 * Binding for an editor item layout. It holds twenty-four required references, each final and set
 * once, and the RelativeLayout passed first is the root.
 */
public final class EditorItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootLayout;
  @NonNull
  public final TableRow tableRow;
  @NonNull
  public final ImageView imageView;
  @NonNull
  public final AppCompatButton appCompatButton;
  @NonNull
  public final ImageView imageView2;
  @NonNull
  public final LinearLayout linearLayout;
  @NonNull
  public final TableRow tableRow2;
  @NonNull
  public final LinearLayout linearLayout2;
  @NonNull
  public final LinearLayout linearLayout3;
  @NonNull
  public final LinearLayout linearLayout4;
  @NonNull
  public final LinearLayout linearLayout5;
  @NonNull
  public final LinearLayout linearLayout6;
  @NonNull
  public final TextView textView;
  @NonNull
  public final TestImageView testImageView;
  @NonNull
  public final CustomRoundImage customRoundImage;
  @NonNull
  public final FrameLayout frameLayout;
  /**
   * These two fields hold a PopupNegativeBinding and a NetworkHolder object, stored as passed in
   * alongside the plain views.
   */
  @NonNull
  public final PopupNegativeBinding popupNegativeBinding;
  @NonNull
  public final NetworkHolder networkHolder;
  @NonNull
  public final TextView textView2;
  @NonNull
  public final TextView textView3;
  @NonNull
  public final TextView textView4;
  @NonNull
  public final TextView textView5;
  @NonNull
  public final TextView textView6;
  @NonNull
  public final TextView textView7;

  /**
   * The arguments are positional and many share a type: six TextViews, six LinearLayouts, two
   * TableRows, two ImageViews. Java checks only types, so swapping two of the same kind compiles
   * and silently binds the wrong view. Keep this order in step with the fields and every caller.
   */
  public EditorItemBinding(@NonNull final RelativeLayout relativeLayout, @NonNull final TableRow tableRow, @NonNull final ImageView imageView, @NonNull final AppCompatButton appCompatButton, @NonNull final ImageView imageView2, @NonNull final LinearLayout linearLayout, @NonNull final TableRow tableRow2, @NonNull final LinearLayout linearLayout2, @NonNull final LinearLayout linearLayout3, @NonNull final LinearLayout linearLayout4, @NonNull final LinearLayout linearLayout5, @NonNull final LinearLayout linearLayout6, @NonNull final TextView textView, @NonNull final TestImageView testImageView, @NonNull final CustomRoundImage customRoundImage, @NonNull final FrameLayout frameLayout, @NonNull final PopupNegativeBinding popupNegativeBinding, @NonNull final NetworkHolder networkHolder, @NonNull final TextView textView2, @NonNull final TextView textView3, @NonNull final TextView textView4, @NonNull final TextView textView5, @NonNull final TextView textView6, @NonNull final TextView textView7) {
    this.rootLayout = relativeLayout;
    this.tableRow = tableRow;
    this.imageView = imageView;
    this.appCompatButton = appCompatButton;
    this.imageView2 = imageView2;
    this.linearLayout = linearLayout;
    this.tableRow2 = tableRow2;
    this.linearLayout2 = linearLayout2;
    this.linearLayout3 = linearLayout3;
    this.linearLayout4 = linearLayout4;
    this.linearLayout5 = linearLayout5;
    this.linearLayout6 = linearLayout6;
    this.textView = textView;
    this.testImageView = testImageView;
    this.customRoundImage = customRoundImage;
    this.frameLayout = frameLayout;
    this.popupNegativeBinding = popupNegativeBinding;
    this.networkHolder = networkHolder;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView7 = textView7;
  }

  @Override
  @NonNull
  public final View getRoot() {
    // Always the RelativeLayout given as the first constructor argument, never any other field.
    return this.rootLayout;
  }
}
