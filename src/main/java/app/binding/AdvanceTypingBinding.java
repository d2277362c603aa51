/*
 * Gives typed access to the typing screen's views. inflate builds the view tree, optionally adds
 * it to the parent, and hands the root to bind. bind finds each required child by id in
 * declaration order, then either constructs the binding or stops at the first absent view with an
 * exception naming it. All fields are final and set once by the constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.caltabex.aiartgenerator.R;
import com.caltabex.aiartgenerator.debugview.MinhRecyclerView;
import com.caltabex.aiartgenerator.ui.custom.CustomEditText;

/**
 * View binding of fragment_advance_typing (the full-screen prompt editor). promptInput is edtGenerate; tabContent, firstTabList and secondTabList are the artist/style list frame and its two lists.
 */
public final class AdvanceTypingBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; bind casts the root itself to LinearLayout, so a
   * layout whose root is another type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootLayout;
  @NonNull
  public final NestedScrollView generateScroll;
  @NonNull
  public final LinearLayout layoutGenerate;
  @NonNull
  public final CustomEditText edtGenerate;
  @NonNull
  public final ImageView btnDisableKeyboardManual;
  @NonNull
  public final TextView btnPasteManual;
  @NonNull
  public final TextView btnClearManual;
  @NonNull
  public final TextView btnRandomManual;
  @NonNull
  public final LinearLayout layoutStyles;
  @NonNull
  public final ImageView icArtists;
  @NonNull
  public final LinearLayout btnArtists;
  @NonNull
  public final TextView tvArtists;
  @NonNull
  public final TextView tvRandom;
  @NonNull
  public final LinearLayout btnStyles;
  @NonNull
  public final ImageView icStyle;
  @NonNull
  public final TextView tvButtonQuick;
  @NonNull
  public final TextView btnAdvanced;
  @NonNull
  public final TextView btnGenerate;
  @NonNull
  public final FrameLayout frameList;
  @NonNull
  public final MinhRecyclerView rycArtist;
  @NonNull
  public final MinhRecyclerView rycStyles;
  @NonNull
  public final CustomEditText promptInput;
  @NonNull
  public final FrameLayout tabContent;
  @NonNull
  public final MinhRecyclerView firstTabList;
  @NonNull
  public final MinhRecyclerView secondTabList;

  /**
   * Takes the root and twenty children in the order bind finds them. Runs of equal types, such as
   * the three TextViews btnPasteManual, btnClearManual and btnRandomManual, compile in any order,
   * so a reordered call silently binds the wrong views.
   */
  public AdvanceTypingBinding(@NonNull final LinearLayout root, @NonNull final NestedScrollView generateScroll, @NonNull final LinearLayout layoutGenerate, @NonNull final CustomEditText edtGenerate, @NonNull final ImageView btnDisableKeyboardManual, @NonNull final TextView btnPasteManual, @NonNull final TextView btnClearManual, @NonNull final TextView btnRandomManual, @NonNull final LinearLayout layoutStyles, @NonNull final ImageView icArtists, @NonNull final LinearLayout btnArtists, @NonNull final TextView tvArtists, @NonNull final TextView tvRandom, @NonNull final LinearLayout btnStyles, @NonNull final ImageView icStyle, @NonNull final TextView tvButtonQuick, @NonNull final TextView btnAdvanced, @NonNull final TextView btnGenerate, @NonNull final FrameLayout frameList, @NonNull final MinhRecyclerView rycArtist, @NonNull final MinhRecyclerView rycStyles) {
    this.rootLayout = root;
    this.generateScroll = generateScroll;
    this.layoutGenerate = layoutGenerate;
    this.edtGenerate = edtGenerate;
    this.btnDisableKeyboardManual = btnDisableKeyboardManual;
    this.btnPasteManual = btnPasteManual;
    this.btnClearManual = btnClearManual;
    this.btnRandomManual = btnRandomManual;
    this.layoutStyles = layoutStyles;
    this.icArtists = icArtists;
    this.btnArtists = btnArtists;
    this.tvArtists = tvArtists;
    this.tvRandom = tvRandom;
    this.btnStyles = btnStyles;
    this.icStyle = icStyle;
    this.tvButtonQuick = tvButtonQuick;
    this.btnAdvanced = btnAdvanced;
    this.btnGenerate = btnGenerate;
    this.frameList = frameList;
    this.rycArtist = rycArtist;
    this.rycStyles = rycStyles;
    // The four alias fields take no parameters: each is set to an object already stored above, so
    // a listener or text set through either name acts on the same view.
    this.promptInput = edtGenerate;
    this.tabContent = frameList;
    this.firstTabList = rycArtist;
    this.secondTabList = rycStyles;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static AdvanceTypingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the parent only supplies layout params; with a null parent
    // the root's XML layout params are not applied. The optional addView below does the attaching.
    View root = inflater.inflate(R.layout.fragment_advance_typing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing view throws after the root was already added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static AdvanceTypingBinding bind(@NonNull View rootView) {
    // Holds the id last looked up, so after a break the error can name the view that was not
    // found.
    int id;
    // The labelled block acts as an early exit: any absent view breaks to the throw below, and
    // only a complete set reaches the return.
    missingId: {
      id = R.id.generate_scroll;
      // findChildViewById looks only below rootView, not at rootView itself, and returns null
      // instead of throwing when the id is absent.
      NestedScrollView generateScroll = ViewBindings.findChildViewById(rootView, id);
      if (generateScroll == null) {
        break missingId;
      }
      id = R.id.layout_generate;
      LinearLayout layoutGenerate = ViewBindings.findChildViewById(rootView, id);
      if (layoutGenerate == null) {
        break missingId;
      }
      id = R.id.edt_generate;
      CustomEditText edtGenerate = ViewBindings.findChildViewById(rootView, id);
      if (edtGenerate == null) {
        break missingId;
      }
      id = R.id.btn_disable_keyboard_manual;
      ImageView btnDisableKeyboardManual = ViewBindings.findChildViewById(rootView, id);
      if (btnDisableKeyboardManual == null) {
        break missingId;
      }
      id = R.id.btn_paste_manual;
      TextView btnPasteManual = ViewBindings.findChildViewById(rootView, id);
      if (btnPasteManual == null) {
        break missingId;
      }
      id = R.id.btn_clear_manual;
      TextView btnClearManual = ViewBindings.findChildViewById(rootView, id);
      if (btnClearManual == null) {
        break missingId;
      }
      id = R.id.btn_random_manual;
      TextView btnRandomManual = ViewBindings.findChildViewById(rootView, id);
      if (btnRandomManual == null) {
        break missingId;
      }
      id = R.id.layout_styles;
      LinearLayout layoutStyles = ViewBindings.findChildViewById(rootView, id);
      if (layoutStyles == null) {
        break missingId;
      }
      id = R.id.ic_artists;
      ImageView icArtists = ViewBindings.findChildViewById(rootView, id);
      if (icArtists == null) {
        break missingId;
      }
      id = R.id.btn_artists;
      LinearLayout btnArtists = ViewBindings.findChildViewById(rootView, id);
      if (btnArtists == null) {
        break missingId;
      }
      id = R.id.tv_artists;
      TextView tvArtists = ViewBindings.findChildViewById(rootView, id);
      if (tvArtists == null) {
        break missingId;
      }
      id = R.id.tv_random;
      TextView tvRandom = ViewBindings.findChildViewById(rootView, id);
      if (tvRandom == null) {
        break missingId;
      }
      id = R.id.btn_styles;
      LinearLayout btnStyles = ViewBindings.findChildViewById(rootView, id);
      if (btnStyles == null) {
        break missingId;
      }
      id = R.id.ic_style;
      ImageView icStyle = ViewBindings.findChildViewById(rootView, id);
      if (icStyle == null) {
        break missingId;
      }
      id = R.id.tv_button_quick;
      TextView tvButtonQuick = ViewBindings.findChildViewById(rootView, id);
      if (tvButtonQuick == null) {
        break missingId;
      }
      id = R.id.btn_advanced;
      TextView btnAdvanced = ViewBindings.findChildViewById(rootView, id);
      if (btnAdvanced == null) {
        break missingId;
      }
      id = R.id.btn_generate;
      TextView btnGenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerate == null) {
        break missingId;
      }
      id = R.id.frame_list;
      FrameLayout frameList = ViewBindings.findChildViewById(rootView, id);
      if (frameList == null) {
        break missingId;
      }
      id = R.id.ryc_artist;
      MinhRecyclerView rycArtist = ViewBindings.findChildViewById(rootView, id);
      if (rycArtist == null) {
        break missingId;
      }
      id = R.id.ryc_styles;
      MinhRecyclerView rycStyles = ViewBindings.findChildViewById(rootView, id);
      if (rycStyles == null) {
        break missingId;
      }
      // The order here must match the constructor's parameter list exactly; the aliases are filled
      // inside the constructor, not passed.
      return new AdvanceTypingBinding((LinearLayout) rootView, generateScroll, layoutGenerate, edtGenerate, btnDisableKeyboardManual, btnPasteManual, btnClearManual, btnRandomManual, layoutStyles, icArtists, btnArtists, tvArtists, tvRandom, btnStyles, icStyle, tvButtonQuick, btnAdvanced, btnGenerate, frameList, rycArtist, rycStyles);
    }
    // getResourceName gives the full name with package and type, for example one ending in
    // id/tv_random, so the message points at the exact view.
    String missingIdName = rootView.getResources().getResourceName(id);
    // A NullPointerException rather than a checked exception, so callers are not forced to handle
    // it even though nothing was dereferenced.
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
