package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.caltabex.aiartgenerator.debugview.MinhRecyclerView;

/**
 * Binding of fragment_discover: the root and the grid (ryc_discover).
 */
public final class FragmentDiscoverBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;
  @NonNull
  public final MinhRecyclerView listView;

  public FragmentDiscoverBinding(@NonNull ConstraintLayout rootView,
      @NonNull MinhRecyclerView listView) {
    this.rootView = rootView;
    this.listView = listView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
