package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import app.theme.ThemeItemBinding;

import com.caltabex.aiartgenerator.ui.custom.ai_editor.LayoutEditorView;

/**
 * Binding for the AI editor fragment layout. It holds fifty required references with a
 * RelativeLayout as root. Unlike BrareLorBinding, the field constraintLayout here is an ordinary
 * field and not the root, so like-named fields in the two classes do not line up.
 */
public final class BrareLorFragmentBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootLayout;
  @NonNull
  public final ImageView imageView;
  @NonNull
  public final ConstraintLayout constraintLayout;
  @NonNull
  public final LinearLayout linearLayout;
  @NonNull
  public final LinearLayout linearLayout2;
  @NonNull
  public final LinearLayout linearLayout3;
  @NonNull
  public final TextView textView;
  @NonNull
  public final TextView textView2;
  @NonNull
  public final LinearLayout linearLayout4;
  @NonNull
  public final LinearLayout linearLayout5;
  @NonNull
  public final FrameLayout frameLayout;
  @NonNull
  public final ImageView imageView2;
  @NonNull
  public final LinearLayout linearLayout6;
  @NonNull
  public final ImageView imageView3;
  @NonNull
  public final LinearLayout linearLayout7;
  @NonNull
  public final FrameLayout frameLayout2;
  @NonNull
  public final LinearLayout linearLayout8;
  @NonNull
  public final ImageView imageView4;
  @NonNull
  public final ImageView imageView5;
  @NonNull
  public final ImageView imageView6;
  @NonNull
  public final ImageView imageView7;
  @NonNull
  public final ImageView imageView8;
  @NonNull
  public final FrameLayout frameLayout3;
  @NonNull
  public final ConstraintLayout constraintLayout2;
  @NonNull
  public final ConstraintLayout constraintLayout3;
  @NonNull
  public final ImageView imageView9;
  @NonNull
  public final ImageView imageView10;
  @NonNull
  public final ImageView imageView11;
  @NonNull
  public final LayoutEditorView layoutEditorView;
  /**
   * Typed as plain View, so only View members are available without a cast.
   */
  @NonNull
  public final View view;
  @NonNull
  public final View view2;
  @NonNull
  public final ConstraintLayout constraintLayout4;
  @NonNull
  public final ConstraintLayout constraintLayout5;
  @NonNull
  public final ConstraintLayout constraintLayout6;
  @NonNull
  public final LinearLayout linearLayout9;
  @NonNull
  public final ConstraintLayout constraintLayout7;
  @NonNull
  public final ConstraintLayout constraintLayout8;
  @NonNull
  public final FrameLayout frameLayout4;
  @NonNull
  public final EditorOverlayView editorOverlayView;
  /**
   * Holds a ThemeItemBinding object rather than a view. CardHostBinding holds the same type.
   */
  @NonNull
  public final ThemeItemBinding themeItemBinding;
  @NonNull
  public final ConstraintLayout constraintLayout9;
  @NonNull
  public final ConstraintLayout constraintLayout10;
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

  /**
   * Fifty positional arguments with repeated types: LinearLayouts, ImageViews, FrameLayouts,
   * ConstraintLayouts, TextViews. Java checks only types, so a swap within one type compiles and
   * binds the wrong view silently. Any change to the view set must touch the fields, this
   * signature, the assignments and every caller in the same order. The RelativeLayout must come
   * first because it becomes the root.
   */
  public BrareLorFragmentBinding(@NonNull final RelativeLayout relativeLayout, @NonNull final ImageView imageView, @NonNull final ConstraintLayout constraintLayout, @NonNull final LinearLayout linearLayout, @NonNull final LinearLayout linearLayout2, @NonNull final LinearLayout linearLayout3, @NonNull final TextView textView, @NonNull final TextView textView2, @NonNull final LinearLayout linearLayout4, @NonNull final LinearLayout linearLayout5, @NonNull final FrameLayout frameLayout, @NonNull final ImageView imageView2, @NonNull final LinearLayout linearLayout6, @NonNull final ImageView imageView3, @NonNull final LinearLayout linearLayout7, @NonNull final FrameLayout frameLayout2, @NonNull final LinearLayout linearLayout8, @NonNull final ImageView imageView4, @NonNull final ImageView imageView5, @NonNull final ImageView imageView6, @NonNull final ImageView imageView7, @NonNull final ImageView imageView8, @NonNull final FrameLayout frameLayout3, @NonNull final ConstraintLayout constraintLayout2, @NonNull final ConstraintLayout constraintLayout3, @NonNull final ImageView imageView9, @NonNull final ImageView imageView10, @NonNull final ImageView imageView11, @NonNull final LayoutEditorView layoutEditorView, @NonNull final View view, @NonNull final View view2, @NonNull final ConstraintLayout constraintLayout4, @NonNull final ConstraintLayout constraintLayout5, @NonNull final ConstraintLayout constraintLayout6, @NonNull final LinearLayout linearLayout9, @NonNull final ConstraintLayout constraintLayout7, @NonNull final ConstraintLayout constraintLayout8, @NonNull final FrameLayout frameLayout4, @NonNull final EditorOverlayView editorOverlayView, @NonNull final ThemeItemBinding themeItemBinding, @NonNull final ConstraintLayout constraintLayout9, @NonNull final ConstraintLayout constraintLayout10, @NonNull final RecyclerView recyclerView, @NonNull final AppCompatSeekBar appCompatSeekBar, @NonNull final TextView textView3, @NonNull final TextView textView4, @NonNull final TextView textView5, @NonNull final TextView textView6, @NonNull final TextView textView7, @NonNull final TextView textView8) {
    this.rootLayout = relativeLayout;
    this.imageView = imageView;
    this.constraintLayout = constraintLayout;
    this.linearLayout = linearLayout;
    this.linearLayout2 = linearLayout2;
    this.linearLayout3 = linearLayout3;
    this.textView = textView;
    this.textView2 = textView2;
    this.linearLayout4 = linearLayout4;
    this.linearLayout5 = linearLayout5;
    this.frameLayout = frameLayout;
    this.imageView2 = imageView2;
    this.linearLayout6 = linearLayout6;
    this.imageView3 = imageView3;
    this.linearLayout7 = linearLayout7;
    this.frameLayout2 = frameLayout2;
    this.linearLayout8 = linearLayout8;
    this.imageView4 = imageView4;
    this.imageView5 = imageView5;
    this.imageView6 = imageView6;
    this.imageView7 = imageView7;
    this.imageView8 = imageView8;
    this.frameLayout3 = frameLayout3;
    this.constraintLayout2 = constraintLayout2;
    this.constraintLayout3 = constraintLayout3;
    this.imageView9 = imageView9;
    this.imageView10 = imageView10;
    this.imageView11 = imageView11;
    this.layoutEditorView = layoutEditorView;
    this.view = view;
    this.view2 = view2;
    this.constraintLayout4 = constraintLayout4;
    this.constraintLayout5 = constraintLayout5;
    this.constraintLayout6 = constraintLayout6;
    this.linearLayout9 = linearLayout9;
    this.constraintLayout7 = constraintLayout7;
    this.constraintLayout8 = constraintLayout8;
    this.frameLayout4 = frameLayout4;
    this.editorOverlayView = editorOverlayView;
    this.themeItemBinding = themeItemBinding;
    this.constraintLayout9 = constraintLayout9;
    this.constraintLayout10 = constraintLayout10;
    this.recyclerView = recyclerView;
    this.appCompatSeekBar = appCompatSeekBar;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textView8 = textView8;
  }

  @Override
  @NonNull
  public final View getRoot() {
    // Always the RelativeLayout given first, never the field constraintLayout.
    return this.rootLayout;
  }
}
