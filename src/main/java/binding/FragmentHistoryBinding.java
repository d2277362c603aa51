/*
 * Holds direct references to the history screen's views, so code reaches them as fields without
 * lookups: the root, a generate button, an empty-state layout and the list. It only stores what
 * its constructor receives, and getRoot returns that same root.
 */
package binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.caltabex.aiartgenerator.debugview.MinhRecyclerView;

/**
 * Binding of R.layout.fragment_history ("Your Arts"), built by HistoryFragment.createBinding.
 */
public final class FragmentHistoryBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;
  @NonNull
  public final TextView btnGenerate;
  @NonNull
  public final LinearLayout layoutEmpty;
  @NonNull
  public final MinhRecyclerView rycHistory;

  public FragmentHistoryBinding(@NonNull ConstraintLayout root, @NonNull TextView btnGenerate,
      @NonNull LinearLayout layoutEmpty, @NonNull MinhRecyclerView rycHistory) {
    this.root = root;
    this.btnGenerate = btnGenerate;
    this.layoutEmpty = layoutEmpty;
    this.rycHistory = rycHistory;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}
