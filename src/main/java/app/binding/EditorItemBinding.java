/*
 * Holds the views of the editor layout so screens can reach them without lookups. These are a
 * RelativeLayout root, buttons and option rows, an image preview, a round theme image, a frame,
 * several text labels and two nested bindings. The constructor receives every view already found
 * and stores each one in a positional field and in one or more alias fields, so several names can
 * point at one view. The caller has to find every view, because nothing here looks them up or
 * checks them; getRoot returns the RelativeLayout.
 */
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

import app.network.ThreeViewBinding;
import app.binding.PopupNegativeBinding;

import com.caltabex.aiartgenerator.debugview.TestImageView;
import com.caltabex.aiartgenerator.ui.custom.CustomRoundImage;

public final class EditorItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootLayout;
  /**
   * Also reachable as btnClear. The field and its alias are both final and set once, so they can
   * never drift apart.
   */
  @NonNull
  public final TableRow tableRow;
  @NonNull
  public final ImageView imageView;
  /**
   * Reachable as both actionButton and btnContinue, so a click listener set through one name
   * replaces any listener set through the other.
   */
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
  /**
   * Aliased as both primaryLabel and edtGenerate, so text written through one name is what the
   * other reads.
   */
  @NonNull
  public final TextView textView;
  /**
   * Aliased as both testImage and imgPhoto, so an image loaded through either name shows in the
   * same view.
   */
  @NonNull
  public final TestImageView testImageView;
  /**
   * Aliased as both roundImage and imgTheme.
   */
  @NonNull
  public final CustomRoundImage customRoundImage;
  /**
   * Aliased as both frameContainer and layoutKeyboard, so views added through either name land in
   * one frame.
   */
  @NonNull
  public final FrameLayout frameLayout;
  /**
   * These two fields hold a PopupNegativeBinding and a ThreeViewBinding object, stored as passed in
   * alongside the plain views.
   */
  @NonNull
  public final PopupNegativeBinding popupNegativeBinding;
  /**
   * Kept as a whole binding and not split into its inner views; callers reach its views through
   * this field or through layoutSeed.
   */
  @NonNull
  public final ThreeViewBinding threeViewBinding;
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
  /**
   * This TextView has three aliases: labelSix, primaryOptionText and tvStrengthValue.
   */
  @NonNull
  public final TextView textView7;

  // Aliases: the same views under the names the screens read
  public final TableRow btnClear;
  public final ImageView btnClose;
  public final AppCompatButton btnContinue;
  public final AppCompatButton actionButton;
  public final ImageView btnFaqs;
  public final LinearLayout btnNegativePrompt;
  public final TableRow btnRandomInspiration;
  public final LinearLayout btnRatio;
  public final LinearLayout btnSeed;
  public final LinearLayout btnStrength;
  public final LinearLayout btnTheme;
  public final LinearLayout btnUploadImage;
  public final TextView edtGenerate;
  public final TextView primaryLabel;
  public final TestImageView imgPhoto;
  public final TestImageView testImage;
  public final CustomRoundImage imgTheme;
  public final CustomRoundImage roundImage;
  public final FrameLayout layoutKeyboard;
  public final FrameLayout frameContainer;
  public final PopupNegativeBinding layoutNegative;
  public final ThreeViewBinding layoutSeed;
  public final TextView tvEditNegativePrompt;
  public final TextView negativePromptText;
  public final TextView tvLength;
  public final TextView tvNameTheme;
  public final TextView tvRatioValue;
  public final TextView secondaryOptionText;
  public final TextView tvSeedValue;
  public final TextView seedText;
  public final TextView tvStrengthValue;
  public final TextView primaryOptionText;
  public final TextView labelSix;

  /**
   * The 24 arguments are positional. Swapping two of the same type, such as two of the six
   * LinearLayouts or two of the seven TextViews, still compiles but puts the wrong view behind
   * each name. For example, passing the fifth and sixth LinearLayouts in reverse would make
   * btnTheme point to the view meant for btnUploadImage.
   */
  public EditorItemBinding(@NonNull final RelativeLayout relativeLayout, @NonNull final TableRow tableRow, @NonNull final ImageView imageView, @NonNull final AppCompatButton appCompatButton, @NonNull final ImageView imageView2, @NonNull final LinearLayout linearLayout, @NonNull final TableRow tableRow2, @NonNull final LinearLayout linearLayout2, @NonNull final LinearLayout linearLayout3, @NonNull final LinearLayout linearLayout4, @NonNull final LinearLayout linearLayout5, @NonNull final LinearLayout linearLayout6, @NonNull final TextView textView, @NonNull final TestImageView testImageView, @NonNull final CustomRoundImage customRoundImage, @NonNull final FrameLayout frameLayout, @NonNull final PopupNegativeBinding popupNegativeBinding, @NonNull final ThreeViewBinding threeViewBinding, @NonNull final TextView textView2, @NonNull final TextView textView3, @NonNull final TextView textView4, @NonNull final TextView textView5, @NonNull final TextView textView6, @NonNull final TextView textView7) {
    // Each alias is assigned right after its positional field, and from that field, so both names
    // always refer to the same object.
    this.rootLayout = relativeLayout;
    this.tableRow = tableRow;
    this.btnClear = this.tableRow;
    this.imageView = imageView;
    this.btnClose = this.imageView;
    this.appCompatButton = appCompatButton;
    this.actionButton = this.appCompatButton;
    this.btnContinue = this.appCompatButton;
    this.imageView2 = imageView2;
    this.btnFaqs = this.imageView2;
    this.linearLayout = linearLayout;
    this.btnNegativePrompt = this.linearLayout;
    this.tableRow2 = tableRow2;
    this.btnRandomInspiration = this.tableRow2;
    this.linearLayout2 = linearLayout2;
    this.btnRatio = this.linearLayout2;
    this.linearLayout3 = linearLayout3;
    this.btnSeed = this.linearLayout3;
    this.linearLayout4 = linearLayout4;
    this.btnStrength = this.linearLayout4;
    this.linearLayout5 = linearLayout5;
    this.btnTheme = this.linearLayout5;
    this.linearLayout6 = linearLayout6;
    this.btnUploadImage = this.linearLayout6;
    this.textView = textView;
    this.primaryLabel = this.textView;
    this.edtGenerate = this.textView;
    this.testImageView = testImageView;
    this.testImage = this.testImageView;
    this.imgPhoto = this.testImageView;
    this.customRoundImage = customRoundImage;
    this.roundImage = this.customRoundImage;
    this.imgTheme = this.customRoundImage;
    this.frameLayout = frameLayout;
    this.frameContainer = this.frameLayout;
    this.layoutKeyboard = this.frameLayout;
    this.popupNegativeBinding = popupNegativeBinding;
    this.layoutNegative = this.popupNegativeBinding;
    this.threeViewBinding = threeViewBinding;
    this.layoutSeed = this.threeViewBinding;
    this.textView2 = textView2;
    this.negativePromptText = this.textView2;
    this.tvEditNegativePrompt = this.textView2;
    this.textView3 = textView3;
    this.tvLength = this.textView3;
    this.textView4 = textView4;
    this.tvNameTheme = this.textView4;
    this.textView5 = textView5;
    this.secondaryOptionText = this.textView5;
    this.tvRatioValue = this.textView5;
    this.textView6 = textView6;
    this.seedText = this.textView6;
    this.tvSeedValue = this.textView6;
    this.textView7 = textView7;
    // The last TextView takes three names, so text set through tvStrengthValue also changes what
    // labelSix and primaryOptionText read.
    this.labelSix = this.textView7;
    this.primaryOptionText = this.textView7;
    this.tvStrengthValue = this.textView7;
  }

  @Override
  @NonNull
  public final View getRoot() {
    // Returns the RelativeLayout given as the first constructor argument, which is the view to add
    // to a parent or window.
    return this.rootLayout;
  }
}
