/*
 * Binds the preview screen's layout to typed fields. inflate creates fragment_preview_discover and
 * passes it to bind, which fetches sixteen children by id in a fixed order. When all are found,
 * bind wraps them with the root; the first one missing ends the lookups and raises an exception
 * that names its resource. The root ConstraintLayout is kept twice: privately for getRoot and
 * publicly as root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.caltabex.aiartgenerator.R;
import com.caltabex.aiartgenerator.debugview.TestImageView;

/**
 * Binding of R.layout.fragment_preview_discover (the result / discover preview screen). Every
 * view is required.
 */
public final class PreviewDiscoverBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;
  /**
   * The same object as rootView, set from it in the constructor, so callers can reach the root as
   * a field as well as through getRoot.
   */
  @NonNull
  public final ConstraintLayout root;
  @NonNull
  public final TextView btnAdjust;
  @NonNull
  public final TextView btnClose;
  @NonNull
  public final TextView btnCopyPrompt;
  @NonNull
  public final TextView btnDone;
  @NonNull
  public final TextView btnEditImage;
  @NonNull
  public final TextView btnGenerateAgain;
  @NonNull
  public final TextView btnRefine;
  @NonNull
  public final TextView btnSaveImage;
  @NonNull
  public final TextView btnTryThisPrompt;
  @NonNull
  public final TextView btnUpscale;
  /**
   * Its declared type is TestImageView, so a plain ImageView under img_discover would fail the
   * assignment in bind with ClassCastException.
   */
  @NonNull
  public final TestImageView imgDiscover;
  @NonNull
  public final LinearLayout layoutButtonHistory;
  @NonNull
  public final LinearLayout layoutCopy;
  @NonNull
  public final LinearLayout layoutFixAndEnhance;
  @NonNull
  public final RecyclerView rycHistoryGenerate;
  @NonNull
  public final TextView tvPreview;

  /**
   * Private, so instances come only from bind or inflate. Many TextView parameters sit in a row,
   * and bind must pass them in this exact order, since a swap would still compile.
   */
  private PreviewDiscoverBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnAdjust,
      @NonNull TextView btnClose, @NonNull TextView btnCopyPrompt, @NonNull TextView btnDone,
      @NonNull TextView btnEditImage, @NonNull TextView btnGenerateAgain, @NonNull TextView btnRefine,
      @NonNull TextView btnSaveImage, @NonNull TextView btnTryThisPrompt, @NonNull TextView btnUpscale,
      @NonNull TestImageView imgDiscover, @NonNull LinearLayout layoutButtonHistory,
      @NonNull LinearLayout layoutCopy, @NonNull LinearLayout layoutFixAndEnhance,
      @NonNull RecyclerView rycHistoryGenerate, @NonNull TextView tvPreview) {
    this.rootView = rootView;
    // root and rootView receive the same reference, so they can never differ.
    this.root = rootView;
    this.btnAdjust = btnAdjust;
    this.btnClose = btnClose;
    this.btnCopyPrompt = btnCopyPrompt;
    this.btnDone = btnDone;
    this.btnEditImage = btnEditImage;
    this.btnGenerateAgain = btnGenerateAgain;
    this.btnRefine = btnRefine;
    this.btnSaveImage = btnSaveImage;
    this.btnTryThisPrompt = btnTryThisPrompt;
    this.btnUpscale = btnUpscale;
    this.imgDiscover = imgDiscover;
    this.layoutButtonHistory = layoutButtonHistory;
    this.layoutCopy = layoutCopy;
    this.layoutFixAndEnhance = layoutFixAndEnhance;
    this.rycHistoryGenerate = rycHistoryGenerate;
    this.tvPreview = tvPreview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root proper layout params and returns
    // the inflated view itself rather than parent. bind needs that view, and addView does the
    // attaching afterwards.
    View view = inflater.inflate(R.layout.fragment_preview_discover, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static PreviewDiscoverBinding bind(@NonNull View view) {
    // The id is updated before each lookup, so the exception names the first missing view.
    int id;
    // break missingId skips the return, so the code after the block runs only after a failed
    // lookup. For example, if the layout lacks btn_refine, the first six lookups pass, id is
    // R.id.btn_refine when that lookup returns null, and the message names it.
    missingId: {
      id = R.id.btn_adjust;
      // findChildViewById looks through the root's children and their subtrees, never the root
      // itself, so an id set on the root view is not found.
      TextView btnAdjust = ViewBindings.findChildViewById(view, id);
      if (btnAdjust == null) break missingId;
      id = R.id.btn_close;
      TextView btnClose = ViewBindings.findChildViewById(view, id);
      if (btnClose == null) break missingId;
      id = R.id.btn_copy_prompt;
      TextView btnCopyPrompt = ViewBindings.findChildViewById(view, id);
      if (btnCopyPrompt == null) break missingId;
      id = R.id.btn_done;
      TextView btnDone = ViewBindings.findChildViewById(view, id);
      if (btnDone == null) break missingId;
      id = R.id.btn_edit_image;
      TextView btnEditImage = ViewBindings.findChildViewById(view, id);
      if (btnEditImage == null) break missingId;
      id = R.id.btn_generate_again;
      TextView btnGenerateAgain = ViewBindings.findChildViewById(view, id);
      if (btnGenerateAgain == null) break missingId;
      id = R.id.btn_refine;
      TextView btnRefine = ViewBindings.findChildViewById(view, id);
      if (btnRefine == null) break missingId;
      id = R.id.btn_save_image;
      TextView btnSaveImage = ViewBindings.findChildViewById(view, id);
      if (btnSaveImage == null) break missingId;
      id = R.id.btn_try_this_prompt;
      TextView btnTryThisPrompt = ViewBindings.findChildViewById(view, id);
      if (btnTryThisPrompt == null) break missingId;
      id = R.id.btn_upscale;
      TextView btnUpscale = ViewBindings.findChildViewById(view, id);
      if (btnUpscale == null) break missingId;
      id = R.id.img_discover;
      TestImageView imgDiscover = ViewBindings.findChildViewById(view, id);
      if (imgDiscover == null) break missingId;
      id = R.id.layout_button_history;
      LinearLayout layoutButtonHistory = ViewBindings.findChildViewById(view, id);
      if (layoutButtonHistory == null) break missingId;
      id = R.id.layout_copy;
      LinearLayout layoutCopy = ViewBindings.findChildViewById(view, id);
      if (layoutCopy == null) break missingId;
      id = R.id.layout_fix_and_enhance;
      LinearLayout layoutFixAndEnhance = ViewBindings.findChildViewById(view, id);
      if (layoutFixAndEnhance == null) break missingId;
      id = R.id.ryc_history_generate;
      RecyclerView rycHistoryGenerate = ViewBindings.findChildViewById(view, id);
      if (rycHistoryGenerate == null) break missingId;
      id = R.id.tv_preview;
      TextView tvPreview = ViewBindings.findChildViewById(view, id);
      if (tvPreview == null) break missingId;
      // The cast expects a ConstraintLayout root; that one object is then stored in both rootView
      // and root.
      return new PreviewDiscoverBinding((ConstraintLayout) view, btnAdjust, btnClose, btnCopyPrompt,
          btnDone, btnEditImage, btnGenerateAgain, btnRefine, btnSaveImage, btnTryThisPrompt,
          btnUpscale, imgDiscover, layoutButtonHistory, layoutCopy, layoutFixAndEnhance,
          rycHistoryGenerate, tvPreview);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/name form.
    String missingIdName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
