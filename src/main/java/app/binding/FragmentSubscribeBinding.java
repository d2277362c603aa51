/*
 * Binds the subscription screen layout. The two-argument inflate loads
 * R.layout.fragment_subscribe, checks its child views by id in a fixed order, and on success
 * builds the binding from the views it found. On the first missing required id it throws a
 * NullPointerException that names that resource. The three-argument inflate calls it and only
 * afterwards attaches the root to the parent. The fields give the buy, close, sign-in and link
 * buttons, two price options, their price texts and a video player.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltabex.aiartgenerator.R;
import com.caltabex.aiartgenerator.ui.custom.CustomLayoutPrice;

public final class FragmentSubscribeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;
  @NonNull
  public final TextView buyButton;
  /**
   * Filled from btn_close, which is a FrameLayout, so clicks are handled on the frame and not on
   * an image.
   */
  @NonNull
  public final FrameLayout closeButton;
  @NonNull
  public final TextView privacyButton;
  @NonNull
  public final TextView signInButton;
  @NonNull
  public final TextView subCenterButton;
  @NonNull
  public final TextView termsButton;
  /**
   * Filled from btn_weekly; yearlyPrice is filled the same way from btn_yearly, and both are
   * CustomLayoutPrice views.
   */
  @NonNull
  public final CustomLayoutPrice weeklyPrice;
  @NonNull
  public final CustomLayoutPrice yearlyPrice;
  /**
   * Filled from the TextView with id layout_price_weekly.
   */
  @NonNull
  public final TextView priceWeeklyLabel;
  /**
   * Filled from the TableRow with id layout_price_weekly_yearly.
   */
  @NonNull
  public final TableRow pricingRow;
  /**
   * Filled from tv_price_weekly, and priceYearlyText from tv_price_yearly.
   */
  @NonNull
  public final TextView priceWeeklyText;
  @NonNull
  public final TextView priceYearlyText;
  /**
   * Filled from the PlayerView with id video_subs.
   */
  @NonNull
  public final PlayerView videoPlayer;

  /**
   * Stores each view as given and does no null checks. inflate is where the views are found and
   * checked.
   */
  public FragmentSubscribeBinding(@NonNull final ConstraintLayout rootLayout, @NonNull final TextView buyButton, @NonNull final FrameLayout closeButton, @NonNull final TextView privacyButton, @NonNull final TextView signInButton, @NonNull final TextView subCenterButton, @NonNull final TextView termsButton, @NonNull final CustomLayoutPrice weeklyPrice, @NonNull final CustomLayoutPrice yearlyPrice, @NonNull final TextView priceWeeklyLabel, @NonNull final TableRow pricingRow, @NonNull final TextView priceWeeklyText, @NonNull final TextView priceYearlyText, @NonNull final PlayerView videoPlayer) {
    this.rootLayout = rootLayout;
    this.buyButton = buyButton;
    this.closeButton = closeButton;
    this.privacyButton = privacyButton;
    this.signInButton = signInButton;
    this.subCenterButton = subCenterButton;
    this.termsButton = termsButton;
    this.weeklyPrice = weeklyPrice;
    this.yearlyPrice = yearlyPrice;
    this.priceWeeklyLabel = priceWeeklyLabel;
    this.pricingRow = pricingRow;
    this.priceWeeklyText = priceWeeklyText;
    this.priceYearlyText = priceYearlyText;
    this.videoPlayer = videoPlayer;
  }

  @NonNull
  public static FragmentSubscribeBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent) {
    // Passes parent only to get layout parameters; the false flag keeps the root detached while
    // the lookups run.
    View root = inflater.inflate(R.layout.fragment_subscribe, parent, false);
    // Holds the id of the first view found missing. Each failing branch sets it and falls through
    // to the throw after the nest, while success returns from the innermost branch.
    int id;
    // The lookups run in a fixed order, so the error names only the first absent id. For example,
    // if btn_close and btn_terms_of_service are both missing, the message names btn_close.
    TextView buyButton = ViewBindings.findChildViewById(root, R.id.btn_buy);
    if (buyButton == null) {
      id = R.id.btn_buy;
    }
    else {
      FrameLayout closeButton = ViewBindings.findChildViewById(root, R.id.btn_close);
      if (closeButton == null) {
        id = R.id.btn_close;
      }
      else {
        TextView privacyButton = ViewBindings.findChildViewById(root, R.id.btn_privacy_policy);
        if (privacyButton == null) {
          id = R.id.btn_privacy_policy;
        }
        else {
          TextView signInButton = ViewBindings.findChildViewById(root, R.id.btn_sign_in);
          if (signInButton == null) {
            id = R.id.btn_sign_in;
          }
          else {
            TextView subCenterButton = ViewBindings.findChildViewById(root, R.id.btn_sub_center);
            if (subCenterButton == null) {
              id = R.id.btn_sub_center;
            }
            else {
              TextView termsButton = ViewBindings.findChildViewById(root, R.id.btn_terms_of_service);
              if (termsButton == null) {
                id = R.id.btn_terms_of_service;
              }
              else {
                CustomLayoutPrice weeklyPrice = ViewBindings.findChildViewById(root, R.id.btn_weekly);
                if (weeklyPrice == null) {
                  id = R.id.btn_weekly;
                }
                else {
                  CustomLayoutPrice yearlyPrice = ViewBindings.findChildViewById(root, R.id.btn_yearly);
                  if (yearlyPrice == null) {
                    id = R.id.btn_yearly;
                  }
                  else {
                    // guideline25 and guideline26 must be present, but only their presence is
                    // checked and neither is stored.
                    Guideline guideline25 = ViewBindings.findChildViewById(root, R.id.guideline25);
                    if (guideline25 == null) {
                      id = R.id.guideline25;
                    }
                    else {
                      Guideline guideline26 = ViewBindings.findChildViewById(root, R.id.guideline26);
                      if (guideline26 == null) {
                        id = R.id.guideline26;
                      }
                      else {
                        // These three lookups have no null check, so inflation succeeds whether or
                        // not these views exist.
                        Guideline guideline73 = ViewBindings.findChildViewById(root, R.id.guideline73);
                        Guideline guideline74 = ViewBindings.findChildViewById(root, R.id.guideline74);
                        ImageView imgAiGenerate = ViewBindings.findChildViewById(root, R.id.img_ai_generate);
                        // layout_cancel, layout_content, layout_policy and tv_price are required
                        // here but are not passed to the constructor.
                        TableRow layoutCancel = ViewBindings.findChildViewById(root, R.id.layout_cancel);
                        if (layoutCancel == null) {
                          id = R.id.layout_cancel;
                        }
                        else {
                          LinearLayout layoutContent = ViewBindings.findChildViewById(root, R.id.layout_content);
                          if (layoutContent == null) {
                            id = R.id.layout_content;
                          }
                          else {
                            TableRow layoutPolicy = ViewBindings.findChildViewById(root, R.id.layout_policy);
                            if (layoutPolicy == null) {
                              id = R.id.layout_policy;
                            }
                            else {
                              // The view found under layout_price_weekly is the one stored as
                              // priceWeeklyLabel.
                              TextView layoutPriceWeekly = ViewBindings.findChildViewById(root, R.id.layout_price_weekly);
                              if (layoutPriceWeekly == null) {
                                id = R.id.layout_price_weekly;
                              }
                              else {
                                TableRow layoutPriceWeeklyYearly = ViewBindings.findChildViewById(root, R.id.layout_price_weekly_yearly);
                                if (layoutPriceWeeklyYearly == null) {
                                  id = R.id.layout_price_weekly_yearly;
                                }
                                else {
                                  FrameLayout tvPrice = ViewBindings.findChildViewById(root, R.id.tv_price);
                                  if (tvPrice == null) {
                                    id = R.id.tv_price;
                                  }
                                  else {
                                    TextView tvPriceWeekly = ViewBindings.findChildViewById(root, R.id.tv_price_weekly);
                                    if (tvPriceWeekly == null) {
                                      id = R.id.tv_price_weekly;
                                    }
                                    else {
                                      TextView tvPriceYearly = ViewBindings.findChildViewById(root, R.id.tv_price_yearly);
                                      if (tvPriceYearly == null) {
                                        id = R.id.tv_price_yearly;
                                      }
                                      else if (ViewBindings.findChildViewById(root, R.id.tv_weekly) == null) {
                                        id = R.id.tv_weekly;
                                      }
                                      else if (ViewBindings.findChildViewById(root, R.id.tv_yearly) == null) {
                                        id = R.id.tv_yearly;
                                      }
                                      else {
                                        // id is set before the lookup so that, if video_subs is
                                        // absent, the fall-through throw names it.
                                        id = R.id.video_subs;
                                        final PlayerView videoSubs = ViewBindings.findChildViewById(root, R.id.video_subs);
                                        if (videoSubs != null) {
                                          // The root is cast to ConstraintLayout, so a layout with
                                          // a different root type fails with ClassCastException.
                                          // The arguments follow the constructor's order:
                                          // layout_price_weekly becomes priceWeeklyLabel and
                                          // layout_price_weekly_yearly becomes pricingRow.
                                          return new FragmentSubscribeBinding((ConstraintLayout) root, buyButton, closeButton, privacyButton, signInButton, subCenterButton, termsButton, weeklyPrice, yearlyPrice, layoutPriceWeekly, layoutPriceWeeklyYearly, tvPriceWeekly, tvPriceYearly, videoSubs);
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // getResourceName turns the missing id into its full resource name, which is appended to the
    // message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Same as the two-argument form; when attachToParent is true the root is then added to parent.
   */
  @NonNull
  public static FragmentSubscribeBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The root is added to parent only after every required view is found, so a missing view
    // throws before the parent is changed.
    FragmentSubscribeBinding binding = inflate(inflater, parent);
    // A null parent skips attachment even when attachToParent is true, so the returned root stays
    // detached.
    if (attachToParent && parent != null) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }

  @Override
  @NonNull
  public final View getRoot() {
    // Returns the root ConstraintLayout from inflate or from the constructor.
    return this.rootLayout;
  }
}
