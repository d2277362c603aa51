/*
 * Holds typed references to the home screen: a root, a pager, a TableRow toolbar, a bottom
 * FrameLayout, and groups of LinearLayout, ImageView and TextView fields sharing one tab name
 * each. The constructor only stores its arguments. Four extra getters give back the single
 * bottomNavigation object under other names, so code using any of them works on the same view.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Binding of fragment_home (built by HomeFragment.createBinding). The bottom navigation is also
 * read under the names tabContainer, bottomBar, layoutNativeBottom and layoutContentHome.
 */
public final class HomeBinding implements ViewBinding {
  /**
   * Private, so the root is reachable only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;
  @NonNull
  public final FrameLayout bottomNavigation;
  @NonNull
  public final ImageView btnSettings;
  @NonNull
  public final LinearLayout btnTabAiEditor;
  @NonNull
  public final LinearLayout btnTabAiFilter;
  @NonNull
  public final LinearLayout btnTabDiscover;
  @NonNull
  public final LinearLayout btnTabGenerate;
  @NonNull
  public final LinearLayout btnTabYourArts;
  @NonNull
  public final ImageView btnUpgradeYearlyPlan;
  @NonNull
  public final ImageView icAiEditor;
  @NonNull
  public final ImageView icAiFilter;
  @NonNull
  public final ImageView icDiscover;
  @NonNull
  public final ImageView icGenerate;
  @NonNull
  public final ImageView icYourArt;
  /**
   * TableRow is a LinearLayout subclass, so its children lay out horizontally.
   */
  @NonNull
  public final TableRow layoutToolbar;
  @NonNull
  public final TextView tvAiEditor;
  @NonNull
  public final TextView tvAiFilter;
  @NonNull
  public final TextView tvDiscover;
  @NonNull
  public final TextView tvGenerate;
  @NonNull
  public final TextView tvYourArt;
  /**
   * No adapter is set here. The caller must attach one before the pager shows pages.
   */
  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Twenty-one positional arguments, including seven ImageViews and five each of LinearLayout and
   * TextView. A swap within one type compiles and binds the wrong view.
   */
  public HomeBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout bottomNavigation, @NonNull ImageView btnSettings, @NonNull LinearLayout btnTabAiEditor, @NonNull LinearLayout btnTabAiFilter, @NonNull LinearLayout btnTabDiscover, @NonNull LinearLayout btnTabGenerate, @NonNull LinearLayout btnTabYourArts, @NonNull ImageView btnUpgradeYearlyPlan, @NonNull ImageView icAiEditor, @NonNull ImageView icAiFilter, @NonNull ImageView icDiscover, @NonNull ImageView icGenerate, @NonNull ImageView icYourArt, @NonNull TableRow layoutToolbar, @NonNull TextView tvAiEditor, @NonNull TextView tvAiFilter, @NonNull TextView tvDiscover, @NonNull TextView tvGenerate, @NonNull TextView tvYourArt, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.btnSettings = btnSettings;
    this.btnTabAiEditor = btnTabAiEditor;
    this.btnTabAiFilter = btnTabAiFilter;
    this.btnTabDiscover = btnTabDiscover;
    this.btnTabGenerate = btnTabGenerate;
    this.btnTabYourArts = btnTabYourArts;
    this.btnUpgradeYearlyPlan = btnUpgradeYearlyPlan;
    this.icAiEditor = icAiEditor;
    this.icAiFilter = icAiFilter;
    this.icDiscover = icDiscover;
    this.icGenerate = icGenerate;
    this.icYourArt = icYourArt;
    this.layoutToolbar = layoutToolbar;
    this.tvAiEditor = tvAiEditor;
    this.tvAiFilter = tvAiFilter;
    this.tvDiscover = tvDiscover;
    this.tvGenerate = tvGenerate;
    this.tvYourArt = tvYourArt;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * All four getters below return bottomNavigation. For example getBottomBar() ==
   * getTabContainer() is true, and hiding the view through one name hides it under all of them.
   */
  @NonNull
  public FrameLayout getTabContainer() {
    return bottomNavigation;
  }

  /**
   * Same object as getTabContainer.
   */
  @NonNull
  public FrameLayout getBottomBar() {
    return bottomNavigation;
  }

  /**
   * Same object as getTabContainer.
   */
  @NonNull
  public FrameLayout getLayoutNativeBottom() {
    return bottomNavigation;
  }

  /**
   * Same object as getTabContainer.
   */
  @NonNull
  public FrameLayout getLayoutContentHome() {
    return bottomNavigation;
  }
}
