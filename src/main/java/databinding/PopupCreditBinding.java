/*
 * Gives typed access to the credits popup's views. inflate builds popup_credit and hands its root
 * to bind. bind looks up fifteen child views one by one inside a labelled block. It either returns
 * a binding holding them with the root, or leaves the block at the first missing id and throws an
 * exception naming it. The constructor is public, so a caller can also build the binding from
 * views it already holds.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.caltabex.aiartgenerator.R;

/**
 * View binding of popup_credit (the credits sheet).
 */
public final class PopupCreditBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it with the view it was given, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootLayout;
  @NonNull
  public final FrameLayout btnClose;
  @NonNull
  public final TextView tvSubTitle;
  @NonNull
  public final ImageView creditOne;
  @NonNull
  public final ImageView creditTwo;
  @NonNull
  public final ImageView creditThree;
  @NonNull
  public final LinearLayout layoutNumberCredits;
  @NonNull
  public final TextView tvNumberCredits;
  @NonNull
  public final LinearLayout layoutRefillTimer;
  @NonNull
  public final TextView tvDescription1;
  @NonNull
  public final TextView btnGenerate;
  @NonNull
  public final LinearLayout btnBuyCredits;
  @NonNull
  public final TextView btnBuy;
  @NonNull
  public final LinearLayout btnUpgrade;
  @NonNull
  public final ImageView iconUpgrade;
  @NonNull
  public final TextView tvUpgrade;

  /**
   * Arguments are stored as given, with no lookup or check; root becomes rootLayout. Callers must
   * keep this exact order, since neighbours share types (three ImageViews in a row, several
   * TextViews) and a swap would still compile.
   */
  public PopupCreditBinding(@NonNull final LinearLayout root, @NonNull final FrameLayout btnClose, @NonNull final TextView tvSubTitle, @NonNull final ImageView creditOne, @NonNull final ImageView creditTwo, @NonNull final ImageView creditThree, @NonNull final LinearLayout layoutNumberCredits, @NonNull final TextView tvNumberCredits, @NonNull final LinearLayout layoutRefillTimer, @NonNull final TextView tvDescription1, @NonNull final TextView btnGenerate, @NonNull final LinearLayout btnBuyCredits, @NonNull final TextView btnBuy, @NonNull final LinearLayout btnUpgrade, @NonNull final ImageView iconUpgrade, @NonNull final TextView tvUpgrade) {
    this.rootLayout = root;
    this.btnClose = btnClose;
    this.tvSubTitle = tvSubTitle;
    this.creditOne = creditOne;
    this.creditTwo = creditTwo;
    this.creditThree = creditThree;
    this.layoutNumberCredits = layoutNumberCredits;
    this.tvNumberCredits = tvNumberCredits;
    this.layoutRefillTimer = layoutRefillTimer;
    this.tvDescription1 = tvDescription1;
    this.btnGenerate = btnGenerate;
    this.btnBuyCredits = btnBuyCredits;
    this.btnBuy = btnBuy;
    this.btnUpgrade = btnUpgrade;
    this.iconUpgrade = iconUpgrade;
    this.tvUpgrade = tvUpgrade;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static PopupCreditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with false so the call returns the popup's own root rather than parent, while
    // parent still supplies layout params. Attaching happens afterwards through addView. With
    // attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.popup_credit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupCreditBinding bind(@NonNull View rootView) {
    // Declared outside the block so its last value survives a break; it always holds the id whose
    // lookup just failed.
    int id;
    // Each break jumps past the return to the throw below; only when all fifteen lookups succeed
    // does control reach the constructor call. For example, if btn_close is present but
    // tv_sub_title is not, id holds R.id.tv_sub_title at the break, and the message names that
    // resource.
    missingId: {
      id = R.id.btn_close;
      // findChildViewById searches only the descendants of rootView, so the root itself never
      // matches any of these ids.
      FrameLayout btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }
      id = R.id.tv_sub_title;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }
      id = R.id.credit_one;
      ImageView creditOne = ViewBindings.findChildViewById(rootView, id);
      if (creditOne == null) {
        break missingId;
      }
      id = R.id.credit_two;
      ImageView creditTwo = ViewBindings.findChildViewById(rootView, id);
      if (creditTwo == null) {
        break missingId;
      }
      id = R.id.credit_three;
      ImageView creditThree = ViewBindings.findChildViewById(rootView, id);
      if (creditThree == null) {
        break missingId;
      }
      id = R.id.layout_number_credits;
      LinearLayout layoutNumberCredits = ViewBindings.findChildViewById(rootView, id);
      if (layoutNumberCredits == null) {
        break missingId;
      }
      id = R.id.tv_number_credits;
      TextView tvNumberCredits = ViewBindings.findChildViewById(rootView, id);
      if (tvNumberCredits == null) {
        break missingId;
      }
      id = R.id.layout_refill_timer;
      LinearLayout layoutRefillTimer = ViewBindings.findChildViewById(rootView, id);
      if (layoutRefillTimer == null) {
        break missingId;
      }
      id = R.id.tv_description_1;
      TextView tvDescription1 = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription1 == null) {
        break missingId;
      }
      id = R.id.btn_generate;
      TextView btnGenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerate == null) {
        break missingId;
      }
      id = R.id.btn_buy_credits;
      LinearLayout btnBuyCredits = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyCredits == null) {
        break missingId;
      }
      id = R.id.btn_buy;
      TextView btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }
      id = R.id.btn_upgrade;
      LinearLayout btnUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgrade == null) {
        break missingId;
      }
      id = R.id.icon_upgrade;
      ImageView iconUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (iconUpgrade == null) {
        break missingId;
      }
      id = R.id.tv_upgrade;
      TextView tvUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgrade == null) {
        break missingId;
      }
      // The root is cast to LinearLayout; a layout whose root is another type fails here with
      // ClassCastException, after all lookups have passed.
      return new PopupCreditBinding((LinearLayout) rootView, btnClose, tvSubTitle, creditOne, creditTwo, creditThree, layoutNumberCredits, tvNumberCredits, layoutRefillTimer, tvDescription1, btnGenerate, btnBuyCredits, btnBuy, btnUpgrade, iconUpgrade, tvUpgrade);
    }
    // Reached only through a break; getResourceName gives the package:type/name form of the
    // missing id.
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
