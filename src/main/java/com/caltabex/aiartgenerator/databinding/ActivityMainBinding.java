/*
 * Binds activity_main's views: inflate builds the view tree, and bind finds each required child by
 * id so callers get typed fields instead of repeated lookups. The layout root serves as both
 * rootView and main. A missing child makes bind throw at once, so a broken layout fails as soon as
 * the activity inflates it.
 */
package com.caltabex.aiartgenerator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.caltabex.aiartgenerator.R;

/**
 * Binding of activity_main: the root (id main, gets the system-bar insets), the fragment
 * container root_layout, the bottom bar and the full-screen loading overlay.
 */
public final class ActivityMainBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;
  @NonNull
  public final FrameLayout bottomBar;
  @NonNull
  public final FrameLayout layoutLoading;
  @NonNull
  public final ConstraintLayout main;
  @NonNull
  public final FrameLayout rootLayout;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout bottomBar,
      @NonNull FrameLayout layoutLoading, @NonNull ConstraintLayout main,
      @NonNull FrameLayout rootLayout) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.layoutLoading = layoutLoading;
    this.main = main;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that bind receives the layout root; inflating with
    // attach set to true would return the parent instead. The parent still supplies the layout
    // params.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // attachToParent requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so on failure it holds the first missing view. For
    // example, if only layout_loading is absent, the message names layout_loading.
    int id = R.id.bottom_bar;
    FrameLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
    if (bottomBar != null) {
      id = R.id.layout_loading;
      FrameLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading != null) {
        id = R.id.root_layout;
        FrameLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
        if (rootLayout != null) {
          // The root has to be a ConstraintLayout; any other root throws ClassCastException.
          ConstraintLayout main = (ConstraintLayout) rootView;
          return new ActivityMainBinding(main, bottomBar, layoutLoading, main, rootLayout);
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
