/*
 * Keeps final, typed references to every view of one inflated editor screen, so callers use fields
 * instead of looking views up by id. The constructor only stores what it is given. Nothing here
 * inflates, finds or checks a view, so whoever builds it must pass every reference in the exact
 * parameter order. getRoot hands back the first argument, the view that ViewBinding users attach
 * to a parent. Two of the references are nested binding objects rather than views, and are reached
 * through their own fields.
 */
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

import app.binding.ThemeItemBinding;

import com.caltabex.aiartgenerator.ui.custom.ai_editor.LayoutEditorView;

/**
 * Binding for the AI editor fragment layout. It holds fifty required references with a
 * RelativeLayout as root. Unlike FragmentAiEditorBinding, the field constraintLayout here is an ordinary
 * field and not the root, so like-named fields in the two classes do not line up.
 */
public final class FragmentEditImageBinding implements ViewBinding {
  /**
   * Public here, so callers can read the root as a RelativeLayout directly. getRoot returns the
   * same object typed only as View.
   */
  @NonNull
  public final RelativeLayout rootLayout;
  @NonNull
  public final ImageView iconStart;
  @NonNull
  public final ConstraintLayout layerHeader;
  @NonNull
  public final LinearLayout btnClose;
  @NonNull
  public final LinearLayout btnUndo;
  @NonNull
  public final LinearLayout btnRedo;
  @NonNull
  public final TextView titleText;
  @NonNull
  public final TextView progressTitle;
  @NonNull
  public final LinearLayout btnApply;
  @NonNull
  public final LinearLayout btnToolRemove;
  @NonNull
  public final FrameLayout panelA;
  @NonNull
  public final ImageView icUndo;
  @NonNull
  public final LinearLayout btnToolExpand;
  @NonNull
  public final ImageView icRedo;
  @NonNull
  public final LinearLayout btnToolReplace;
  @NonNull
  public final FrameLayout panelB;
  @NonNull
  public final LinearLayout btnExpandManual;
  @NonNull
  public final ImageView icClose;
  @NonNull
  public final ImageView icApply;
  @NonNull
  public final ImageView icRemove;
  @NonNull
  public final ImageView icExpand;
  @NonNull
  public final ImageView icReplace;
  @NonNull
  public final FrameLayout layoutProgress;
  @NonNull
  public final ConstraintLayout constraintTwo;
  @NonNull
  public final ConstraintLayout layoutBottomTool;
  @NonNull
  public final ImageView imgCommitMask;
  @NonNull
  public final ImageView imgClearMask;
  @NonNull
  public final ImageView imgExpandZoom;
  /**
   * Typed as the custom LayoutEditorView, so that class's own members can be called without a
   * cast.
   */
  @NonNull
  public final LayoutEditorView editorLayout;
  /**
   * Typed as plain View, so only View members are available without a cast.
   */
  @NonNull
  public final View dividerTop;
  @NonNull
  public final View dividerBottom;
  @NonNull
  public final ConstraintLayout layoutBottomExpand;
  @NonNull
  public final ConstraintLayout tabLayout;
  @NonNull
  public final ConstraintLayout btnDoneResults;
  @NonNull
  public final LinearLayout btnExpandZoom;
  @NonNull
  public final ConstraintLayout constraintSeven;
  @NonNull
  public final ConstraintLayout btnCancelProgress;
  @NonNull
  public final FrameLayout layoutReplacePrompt;
  /**
   * A nested binding, not a view. Its views are reached through its own fields, and its root
   * through editorOverlayView.getRoot().
   */
  @NonNull
  public final EditorOverlayBinding editorOverlayView;
  /**
   * Holds a ThemeItemBinding object rather than a view. CardHostBinding holds the same type.
   */
  @NonNull
  public final ThemeItemBinding tabHolder;
  @NonNull
  public final ConstraintLayout btnCommitMask;
  @NonNull
  public final ConstraintLayout btnClearMask;
  /**
   * The constructor sets no adapter or layout manager on this list. The caller must set both
   * before any item is shown.
   */
  @NonNull
  public final RecyclerView resultList;
  /**
   * Shares its type with brushSeekBar. Swapping the two arguments compiles cleanly and silently
   * exchanges the sliders.
   */
  @NonNull
  public final AppCompatSeekBar seekBar;
  /**
   * Brush size slider (SliderSeekListener mode 1); seekBar is the expand slider.
   */
  @NonNull
  public final AppCompatSeekBar brushSeekBar;
  /**
   * Six TextViews in a row, here and in the parameter list. Any order slip among them goes
   * unnoticed by the compiler.
   */
  @NonNull
  public final TextView labelOne;
  @NonNull
  public final TextView labelTwo;
  @NonNull
  public final TextView toolTitle;
  @NonNull
  public final TextView guideText;
  @NonNull
  public final TextView applyText;
  @NonNull
  public final TextView progressLabel;

  /**
   * Fifty positional arguments with repeated types: LinearLayouts, ImageViews, FrameLayouts,
   * ConstraintLayouts, TextViews. Java checks only types, so a swap within one type compiles and
   * binds the wrong view silently. Any change to the view set must touch the fields, this
   * signature, the assignments and every caller in the same order. The RelativeLayout must come
   * first because it becomes the root.
   */
  public FragmentEditImageBinding(@NonNull final RelativeLayout relativeLayout, @NonNull final ImageView iconStart, @NonNull final ConstraintLayout layerHeader, @NonNull final LinearLayout btnClose, @NonNull final LinearLayout btnUndo, @NonNull final LinearLayout btnRedo, @NonNull final TextView titleText, @NonNull final TextView progressTitle, @NonNull final LinearLayout btnApply, @NonNull final LinearLayout btnToolRemove, @NonNull final FrameLayout panelA, @NonNull final ImageView icUndo, @NonNull final LinearLayout btnToolExpand, @NonNull final ImageView icRedo, @NonNull final LinearLayout btnToolReplace, @NonNull final FrameLayout panelB, @NonNull final LinearLayout btnExpandManual, @NonNull final ImageView icClose, @NonNull final ImageView icApply, @NonNull final ImageView icRemove, @NonNull final ImageView icExpand, @NonNull final ImageView icReplace, @NonNull final FrameLayout layoutProgress, @NonNull final ConstraintLayout constraintTwo, @NonNull final ConstraintLayout layoutBottomTool, @NonNull final ImageView imgCommitMask, @NonNull final ImageView imgClearMask, @NonNull final ImageView imgExpandZoom, @NonNull final LayoutEditorView editorLayout, @NonNull final View dividerTop, @NonNull final View dividerBottom, @NonNull final ConstraintLayout layoutBottomExpand, @NonNull final ConstraintLayout tabLayout, @NonNull final ConstraintLayout btnDoneResults, @NonNull final LinearLayout btnExpandZoom, @NonNull final ConstraintLayout constraintSeven, @NonNull final ConstraintLayout btnCancelProgress, @NonNull final FrameLayout layoutReplacePrompt, @NonNull final EditorOverlayBinding editorOverlayView, @NonNull final ThemeItemBinding tabHolder, @NonNull final ConstraintLayout btnCommitMask, @NonNull final ConstraintLayout btnClearMask, @NonNull final RecyclerView resultList, @NonNull final AppCompatSeekBar seekBar, @NonNull final TextView labelOne, @NonNull final TextView labelTwo, @NonNull final TextView toolTitle, @NonNull final TextView guideText, @NonNull final TextView applyText, @NonNull final TextView progressLabel, @NonNull final AppCompatSeekBar brushSeekBar) {
    // The only field whose name differs from its parameter: the argument relativeLayout is stored
    // as rootLayout.
    this.rootLayout = relativeLayout;
    this.iconStart = iconStart;
    this.layerHeader = layerHeader;
    this.btnClose = btnClose;
    this.btnUndo = btnUndo;
    this.btnRedo = btnRedo;
    this.titleText = titleText;
    this.progressTitle = progressTitle;
    this.btnApply = btnApply;
    this.btnToolRemove = btnToolRemove;
    this.panelA = panelA;
    this.icUndo = icUndo;
    this.btnToolExpand = btnToolExpand;
    this.icRedo = icRedo;
    this.btnToolReplace = btnToolReplace;
    this.panelB = panelB;
    this.btnExpandManual = btnExpandManual;
    this.icClose = icClose;
    this.icApply = icApply;
    this.icRemove = icRemove;
    this.icExpand = icExpand;
    this.icReplace = icReplace;
    this.layoutProgress = layoutProgress;
    this.constraintTwo = constraintTwo;
    this.layoutBottomTool = layoutBottomTool;
    this.imgCommitMask = imgCommitMask;
    this.imgClearMask = imgClearMask;
    this.imgExpandZoom = imgExpandZoom;
    // Every field is final, so the compiler rejects a constructor that skips an assignment or
    // repeats one. That catches a dropped line but not two arguments of the same type passed in
    // swapped positions.
    this.editorLayout = editorLayout;
    this.dividerTop = dividerTop;
    this.dividerBottom = dividerBottom;
    this.layoutBottomExpand = layoutBottomExpand;
    this.tabLayout = tabLayout;
    this.btnDoneResults = btnDoneResults;
    this.btnExpandZoom = btnExpandZoom;
    this.constraintSeven = constraintSeven;
    this.btnCancelProgress = btnCancelProgress;
    this.layoutReplacePrompt = layoutReplacePrompt;
    // Stores the nested binding object itself. Its views were bound when that object was built,
    // not here.
    this.editorOverlayView = editorOverlayView;
    this.tabHolder = tabHolder;
    this.btnCommitMask = btnCommitMask;
    this.btnClearMask = btnClearMask;
    this.resultList = resultList;
    // @NonNull is only a hint for tools and is not checked at run time. A null argument is stored
    // as is and fails only when the field is first used.
    this.seekBar = seekBar;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.toolTitle = toolTitle;
    this.guideText = guideText;
    this.applyText = applyText;
    this.progressLabel = progressLabel;
    // brushSeekBar is declared right after seekBar but is the last parameter. Field order is
    // therefore not a guide to argument order; read the signature.
    this.brushSeekBar = brushSeekBar;
  }

  /**
   * Declared to return View, so a caller that needs RelativeLayout members must read rootLayout
   * instead.
   */
  @Override
  @NonNull
  public final View getRoot() {
    // Always the RelativeLayout given first, never the field constraintLayout.
    return this.rootLayout;
  }
}
