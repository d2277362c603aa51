/*
 * Binds a ConstraintLayout root holding one MinhRecyclerView list, which can be reached through
 * two field names that refer to the same list; getRoot returns the root.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.caltabex.aiartgenerator.debugview.MinhRecyclerView;

public final class DebugListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;
  @NonNull
  public final MinhRecyclerView recyclerView;
  // The same list, under the name the Discover screen reads
  @NonNull
  public final MinhRecyclerView listView;

  /**
   * Stores the list in both list fields, so either name reaches the same view.
   */
  public DebugListBinding(@NonNull final ConstraintLayout constraintLayout, @NonNull final MinhRecyclerView recyclerView) {
    this.rootLayout = constraintLayout;
    this.recyclerView = recyclerView;
    this.listView = recyclerView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return this.rootLayout;
  }
}
