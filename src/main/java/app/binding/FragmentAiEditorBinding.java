/*
 * Gives the AI editor screen typed references to its views, so screen code never looks them up by
 * id. The constructor is the only writer, and getRoot hands out the top layout for attaching. The
 * included overlay panel arrives as a whole EditorOverlayBinding, so its views are reached through
 * that object rather than as fields of this one.
 */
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
public final class FragmentAiEditorBinding implements ViewBinding {
  /**
   * Filled from the parameter named constraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootLayout;
  /**
   * Arguments 2 to 4 are the header controls. Swapping btnBack with logoImage fails to compile,
   * but swapping layerHeader with any other ConstraintLayout argument would not.
   */
  @NonNull
  public final LinearLayout btnBack;
  @NonNull
  public final ImageView logoImage;
  @NonNull
  public final ConstraintLayout layerHeader;
  /**
   * Field names follow the views' roles on the editor screen (layout fragment_ai_editor).
   */
  @NonNull
  public final LinearLayout btnUndo;
  @NonNull
  public final LinearLayout btnRedo;
  @NonNull
  public final LinearLayout btnSave;
  @NonNull
  public final TextView titleText;
  @NonNull
  public final LinearLayout btnAiErase;
  @NonNull
  public final LinearLayout btnAiReplace;
  @NonNull
  public final LinearLayout btnAiExpand;
  /**
   * The four lock icons are scattered through the arguments rather than placed beside their
   * buttons. icLockErase is 12th after btnAiExpand, icLockReplace 14th after btnAiUpscale,
   * icLockExpand 19th after btnApply and icLockUpscale 21st after btnExpandManual. All are
   * ImageViews, so a mix-up among them still compiles.
   */
  @NonNull
  public final ImageView icLockErase;
  @NonNull
  public final LinearLayout btnAiUpscale;
  @NonNull
  public final ImageView icLockReplace;
  @NonNull
  public final LinearLayout btnBrush;
  @NonNull
  public final LinearLayout btnLasso;
  @NonNull
  public final TextView progressLabel;
  @NonNull
  public final LinearLayout btnApply;
  @NonNull
  public final ImageView icLockExpand;
  @NonNull
  public final LinearLayout btnExpandManual;
  @NonNull
  public final ImageView icLockUpscale;
  /**
   * imgBrush, imgLasso and imgApply are ImageViews separate from the btnBrush, btnLasso and
   * btnApply containers, and btnExpandZoom is passed between imgLasso and imgApply.
   */
  @NonNull
  public final ImageView imgBrush;
  @NonNull
  public final ImageView imgLasso;
  @NonNull
  public final LinearLayout btnExpandZoom;
  @NonNull
  public final ImageView imgApply;
  /**
   * menuLayout through maskLayout are five ConstraintLayouts passed as arguments 26 to 30 in field
   * order; only their position tells them apart.
   */
  @NonNull
  public final ConstraintLayout menuLayout;
  @NonNull
  public final ConstraintLayout overlayLayout;
  @NonNull
  public final ConstraintLayout previewLayout;
  @NonNull
  public final ConstraintLayout guideLayout;
  @NonNull
  public final ConstraintLayout maskLayout;
  /**
   * editorView is the only LayoutEditorView and compareLayout the only LayoutCompare, so unlike
   * most neighbours the compiler catches either one being misplaced.
   */
  @NonNull
  public final LayoutEditorView editorView;
  /**
   * icBack, icUndo and icRedo are ImageView fields separate from the LinearLayout buttons btnBack,
   * btnUndo and btnRedo, passed as arguments 32 to 34.
   */
  @NonNull
  public final ImageView icBack;
  @NonNull
  public final ImageView icUndo;
  @NonNull
  public final ImageView icRedo;
  /**
   * dividerTop and dividerBottom are typed as plain View, so only View members are available without a cast.
   */
  @NonNull
  public final View dividerTop;
  @NonNull
  public final View dividerBottom;
  @NonNull
  public final ConstraintLayout brushPanel;
  @NonNull
  public final TableRow rowTable;
  @NonNull
  public final ConstraintLayout expandPanel;
  @NonNull
  public final ConstraintLayout progressLayout;
  @NonNull
  public final LayoutCompare compareLayout;
  /**
   * Like btnDoneResults and btnCloseTool, this control is a ConstraintLayout, so any click
   * listener for it goes on the layout.
   */
  @NonNull
  public final ConstraintLayout btnCancelProgress;
  /**
   * A binding object, not a View: its getRoot is the panel inside this screen, and its mode tells
   * which small layout it wraps.
   */
  @NonNull
  public final EditorOverlayBinding editorOverlayView;
  @NonNull
  public final ConstraintLayout layerFooter;
  @NonNull
  public final ConstraintLayout btnDoneResults;
  @NonNull
  public final ConstraintLayout btnCloseTool;
  @NonNull
  public final RecyclerView resultList;
  /**
   * seekBar is argument 48 and brushSeekBar argument 56, the last. Both are AppCompatSeekBars, so
   * giving each the other's place compiles and swaps the two sliders.
   */
  @NonNull
  public final AppCompatSeekBar seekBar;
  /**
   * Brush size slider (BrushSeekBarListener mode 0); seekBar is the expand slider.
   */
  @NonNull
  public final AppCompatSeekBar brushSeekBar;
  /**
   * sizeLabel to progressTitle are seven TextViews passed consecutively as arguments 49 to 55;
   * titleText and progressLabel sit far earlier, at 8 and 17.
   */
  @NonNull
  public final TextView sizeLabel;
  @NonNull
  public final TextView opacityLabel;
  @NonNull
  public final TextView scaleLabel;
  @NonNull
  public final TextView toolTitle;
  @NonNull
  public final TextView guideText;
  @NonNull
  public final TextView applyText;
  @NonNull
  public final TextView progressTitle;

  /**
   * Fifty-five positional arguments, with long runs of the same type: ImageViews, LinearLayouts,
   * ConstraintLayouts, TextViews. Java checks only types, so two ImageViews or ConstraintLayouts
   * passed in swapped order compile and bind to the wrong fields without any error. Adding or
   * removing a view means changing the field list, this signature, the assignments below and every
   * caller together, keeping one order throughout.
   */
  public FragmentAiEditorBinding(@NonNull final ConstraintLayout constraintLayout, @NonNull final LinearLayout btnBack, @NonNull final ImageView logoImage, @NonNull final ConstraintLayout layerHeader, @NonNull final LinearLayout btnUndo, @NonNull final LinearLayout btnRedo, @NonNull final LinearLayout btnSave, @NonNull final TextView titleText, @NonNull final LinearLayout btnAiErase, @NonNull final LinearLayout btnAiReplace, @NonNull final LinearLayout btnAiExpand, @NonNull final ImageView icLockErase, @NonNull final LinearLayout btnAiUpscale, @NonNull final ImageView icLockReplace, @NonNull final LinearLayout btnBrush, @NonNull final LinearLayout btnLasso, @NonNull final TextView progressLabel, @NonNull final LinearLayout btnApply, @NonNull final ImageView icLockExpand, @NonNull final LinearLayout btnExpandManual, @NonNull final ImageView icLockUpscale, @NonNull final ImageView imgBrush, @NonNull final ImageView imgLasso, @NonNull final LinearLayout btnExpandZoom, @NonNull final ImageView imgApply, @NonNull final ConstraintLayout menuLayout, @NonNull final ConstraintLayout overlayLayout, @NonNull final ConstraintLayout previewLayout, @NonNull final ConstraintLayout guideLayout, @NonNull final ConstraintLayout maskLayout, @NonNull final LayoutEditorView editorView, @NonNull final ImageView icBack, @NonNull final ImageView icUndo, @NonNull final ImageView icRedo, @NonNull final View dividerTop, @NonNull final View dividerBottom, @NonNull final ConstraintLayout brushPanel, @NonNull final TableRow rowTable, @NonNull final ConstraintLayout expandPanel, @NonNull final ConstraintLayout progressLayout, @NonNull final LayoutCompare compareLayout, @NonNull final ConstraintLayout btnCancelProgress, @NonNull final EditorOverlayBinding editorOverlayView, @NonNull final ConstraintLayout layerFooter, @NonNull final ConstraintLayout btnDoneResults, @NonNull final ConstraintLayout btnCloseTool, @NonNull final RecyclerView resultList, @NonNull final AppCompatSeekBar seekBar, @NonNull final TextView sizeLabel, @NonNull final TextView opacityLabel, @NonNull final TextView scaleLabel, @NonNull final TextView toolTitle, @NonNull final TextView guideText, @NonNull final TextView applyText, @NonNull final TextView progressTitle, @NonNull final AppCompatSeekBar brushSeekBar) {
    this.rootLayout = constraintLayout;
    this.btnBack = btnBack;
    this.logoImage = logoImage;
    this.layerHeader = layerHeader;
    this.btnUndo = btnUndo;
    this.btnRedo = btnRedo;
    this.btnSave = btnSave;
    this.titleText = titleText;
    this.btnAiErase = btnAiErase;
    this.btnAiReplace = btnAiReplace;
    this.btnAiExpand = btnAiExpand;
    this.icLockErase = icLockErase;
    this.btnAiUpscale = btnAiUpscale;
    this.icLockReplace = icLockReplace;
    this.btnBrush = btnBrush;
    this.btnLasso = btnLasso;
    this.progressLabel = progressLabel;
    this.btnApply = btnApply;
    this.icLockExpand = icLockExpand;
    this.btnExpandManual = btnExpandManual;
    this.icLockUpscale = icLockUpscale;
    this.imgBrush = imgBrush;
    this.imgLasso = imgLasso;
    this.btnExpandZoom = btnExpandZoom;
    this.imgApply = imgApply;
    this.menuLayout = menuLayout;
    this.overlayLayout = overlayLayout;
    this.previewLayout = previewLayout;
    this.guideLayout = guideLayout;
    this.maskLayout = maskLayout;
    this.editorView = editorView;
    this.icBack = icBack;
    this.icUndo = icUndo;
    this.icRedo = icRedo;
    this.dividerTop = dividerTop;
    this.dividerBottom = dividerBottom;
    this.brushPanel = brushPanel;
    this.rowTable = rowTable;
    this.expandPanel = expandPanel;
    this.progressLayout = progressLayout;
    this.compareLayout = compareLayout;
    this.btnCancelProgress = btnCancelProgress;
    this.editorOverlayView = editorOverlayView;
    this.layerFooter = layerFooter;
    this.btnDoneResults = btnDoneResults;
    this.btnCloseTool = btnCloseTool;
    this.resultList = resultList;
    this.seekBar = seekBar;
    this.sizeLabel = sizeLabel;
    this.opacityLabel = opacityLabel;
    this.scaleLabel = scaleLabel;
    this.toolTitle = toolTitle;
    this.guideText = guideText;
    this.applyText = applyText;
    this.progressTitle = progressTitle;
    // Assigned last because its parameter comes last, not after seekBar where its field is
    // declared.
    this.brushSeekBar = brushSeekBar;
  }

  @Override
  @NonNull
  public final View getRoot() {
    // Always the first ConstraintLayout argument, never layerHeader or any later layout.
    return this.rootLayout;
  }
}
