package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.caltabex.aiartgenerator.ui.custom.ai_editor.LayoutEditorView;
import com.caltabex.aiartgenerator.ui.custom.ai_editor.compare_scale.LayoutCompare;

/**
 * Binding for the AI editor screen. It holds fifty-five required references, all final and
 * assigned once in the constructor. The first ConstraintLayout argument becomes rootLayout and is
 * not stored under any other name.
 */
public final class BrareLorBinding implements ViewBinding {
  /**
   * Filled from the parameter named constraintLayout. The field constraintLayout2 is a different
   * view, so the suffixes count from the root.
   */
  @NonNull
  public final ConstraintLayout rootLayout;
  @NonNull
  public final LinearLayout linearLayout;
  @NonNull
  public final ImageView imageView;
  @NonNull
  public final ConstraintLayout constraintLayout2;
  /**
   * The numbering skips linearLayout2, so linearLayout3 is the second linear layout. Treat the
   * suffixes as names, not positions.
   */
  @NonNull
  public final LinearLayout linearLayout3;
  @NonNull
  public final LinearLayout linearLayout4;
  @NonNull
  public final LinearLayout linearLayout5;
  @NonNull
  public final TextView textView;
  @NonNull
  public final LinearLayout linearLayout6;
  @NonNull
  public final LinearLayout linearLayout7;
  @NonNull
  public final LinearLayout linearLayout8;
  @NonNull
  public final ImageView imageView2;
  @NonNull
  public final LinearLayout linearLayout9;
  @NonNull
  public final ImageView imageView3;
  @NonNull
  public final LinearLayout linearLayout10;
  @NonNull
  public final LinearLayout linearLayout11;
  @NonNull
  public final TextView textView2;
  @NonNull
  public final LinearLayout linearLayout12;
  @NonNull
  public final ImageView imageView4;
  @NonNull
  public final LinearLayout linearLayout13;
  @NonNull
  public final ImageView imageView5;
  @NonNull
  public final ImageView imageView6;
  @NonNull
  public final ImageView imageView7;
  @NonNull
  public final LinearLayout linearLayout14;
  @NonNull
  public final ImageView imageView8;
  @NonNull
  public final ConstraintLayout constraintLayout3;
  @NonNull
  public final ConstraintLayout constraintLayout4;
  @NonNull
  public final ConstraintLayout constraintLayout5;
  @NonNull
  public final ConstraintLayout constraintLayout6;
  @NonNull
  public final ConstraintLayout constraintLayout7;
  @NonNull
  public final LayoutEditorView layoutEditorView;
  @NonNull
  public final ImageView imageView9;
  @NonNull
  public final ImageView imageView10;
  @NonNull
  public final ImageView imageView11;
  /**
   * view and view2 are typed as plain View, so only View members are available without a cast.
   */
  @NonNull
  public final View view;
  @NonNull
  public final View view2;
  @NonNull
  public final ConstraintLayout constraintLayout8;
  @NonNull
  public final TableRow tableRow;
  @NonNull
  public final ConstraintLayout constraintLayout9;
  @NonNull
  public final ConstraintLayout constraintLayout10;
  @NonNull
  public final LayoutCompare layoutCompare;
  @NonNull
  public final ConstraintLayout constraintLayout11;
  @NonNull
  public final EditorOverlayView editorOverlayView;
  @NonNull
  public final ConstraintLayout constraintLayout12;
  @NonNull
  public final ConstraintLayout constraintLayout13;
  @NonNull
  public final ConstraintLayout constraintLayout14;
  @NonNull
  public final RecyclerView recyclerView;
  @NonNull
  public final AppCompatSeekBar appCompatSeekBar;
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
  @NonNull
  public final TextView textView8;
  @NonNull
  public final TextView textView9;

  /**
   * Fifty-five positional arguments, with long runs of the same type: ImageViews, LinearLayouts,
   * ConstraintLayouts, TextViews. Java checks only types, so two ImageViews or ConstraintLayouts
   * passed in swapped order compile and bind to the wrong fields without any error. Adding or
   * removing a view means changing the field list, this signature, the assignments below and every
   * caller together, keeping one order throughout.
   */
  public BrareLorBinding(@NonNull final ConstraintLayout constraintLayout, @NonNull final LinearLayout linearLayout, @NonNull final ImageView imageView, @NonNull final ConstraintLayout constraintLayout2, @NonNull final LinearLayout linearLayout3, @NonNull final LinearLayout linearLayout4, @NonNull final LinearLayout linearLayout5, @NonNull final TextView textView, @NonNull final LinearLayout linearLayout6, @NonNull final LinearLayout linearLayout7, @NonNull final LinearLayout linearLayout8, @NonNull final ImageView imageView2, @NonNull final LinearLayout linearLayout9, @NonNull final ImageView imageView3, @NonNull final LinearLayout linearLayout10, @NonNull final LinearLayout linearLayout11, @NonNull final TextView textView2, @NonNull final LinearLayout linearLayout12, @NonNull final ImageView imageView4, @NonNull final LinearLayout linearLayout13, @NonNull final ImageView imageView5, @NonNull final ImageView imageView6, @NonNull final ImageView imageView7, @NonNull final LinearLayout linearLayout14, @NonNull final ImageView imageView8, @NonNull final ConstraintLayout constraintLayout3, @NonNull final ConstraintLayout constraintLayout4, @NonNull final ConstraintLayout constraintLayout5, @NonNull final ConstraintLayout constraintLayout6, @NonNull final ConstraintLayout constraintLayout7, @NonNull final LayoutEditorView layoutEditorView, @NonNull final ImageView imageView9, @NonNull final ImageView imageView10, @NonNull final ImageView imageView11, @NonNull final View view, @NonNull final View view2, @NonNull final ConstraintLayout constraintLayout8, @NonNull final TableRow tableRow, @NonNull final ConstraintLayout constraintLayout9, @NonNull final ConstraintLayout constraintLayout10, @NonNull final LayoutCompare layoutCompare, @NonNull final ConstraintLayout constraintLayout11, @NonNull final EditorOverlayView editorOverlayView, @NonNull final ConstraintLayout constraintLayout12, @NonNull final ConstraintLayout constraintLayout13, @NonNull final ConstraintLayout constraintLayout14, @NonNull final RecyclerView recyclerView, @NonNull final AppCompatSeekBar appCompatSeekBar, @NonNull final TextView textView3, @NonNull final TextView textView4, @NonNull final TextView textView5, @NonNull final TextView textView6, @NonNull final TextView textView7, @NonNull final TextView textView8, @NonNull final TextView textView9) {
    this.rootLayout = constraintLayout;
    this.linearLayout = linearLayout;
    this.imageView = imageView;
    this.constraintLayout2 = constraintLayout2;
    this.linearLayout3 = linearLayout3;
    this.linearLayout4 = linearLayout4;
    this.linearLayout5 = linearLayout5;
    this.textView = textView;
    this.linearLayout6 = linearLayout6;
    this.linearLayout7 = linearLayout7;
    this.linearLayout8 = linearLayout8;
    this.imageView2 = imageView2;
    this.linearLayout9 = linearLayout9;
    this.imageView3 = imageView3;
    this.linearLayout10 = linearLayout10;
    this.linearLayout11 = linearLayout11;
    this.textView2 = textView2;
    this.linearLayout12 = linearLayout12;
    this.imageView4 = imageView4;
    this.linearLayout13 = linearLayout13;
    this.imageView5 = imageView5;
    this.imageView6 = imageView6;
    this.imageView7 = imageView7;
    this.linearLayout14 = linearLayout14;
    this.imageView8 = imageView8;
    this.constraintLayout3 = constraintLayout3;
    this.constraintLayout4 = constraintLayout4;
    this.constraintLayout5 = constraintLayout5;
    this.constraintLayout6 = constraintLayout6;
    this.constraintLayout7 = constraintLayout7;
    this.layoutEditorView = layoutEditorView;
    this.imageView9 = imageView9;
    this.imageView10 = imageView10;
    this.imageView11 = imageView11;
    this.view = view;
    this.view2 = view2;
    this.constraintLayout8 = constraintLayout8;
    this.tableRow = tableRow;
    this.constraintLayout9 = constraintLayout9;
    this.constraintLayout10 = constraintLayout10;
    this.layoutCompare = layoutCompare;
    this.constraintLayout11 = constraintLayout11;
    this.editorOverlayView = editorOverlayView;
    this.constraintLayout12 = constraintLayout12;
    this.constraintLayout13 = constraintLayout13;
    this.constraintLayout14 = constraintLayout14;
    this.recyclerView = recyclerView;
    this.appCompatSeekBar = appCompatSeekBar;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.textView9 = textView9;
  }

  @Override
  @NonNull
  public final View getRoot() {
    // Always the first ConstraintLayout argument, never constraintLayout2 or any later layout.
    return this.rootLayout;
  }
}
