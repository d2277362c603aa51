/*
 * Binds a ConstraintLayout root holding one RecyclerView, which can be reached through two fields
 * that refer to the same list; getRoot returns the root.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class RecyclerPanelBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;
  @NonNull
  public final RecyclerView recyclerView;
  // The same list, under the name the theme grid reads
  @NonNull
  public final RecyclerView recyclerList;

  /**
   * recyclerView and recyclerList get the same object, so an adapter set through one name is seen
   * through the other.
   */
  public RecyclerPanelBinding(@NonNull final ConstraintLayout constraintLayout, @NonNull final RecyclerView recyclerView) {
    this.rootLayout = constraintLayout;
    this.recyclerView = recyclerView;
    this.recyclerList = recyclerView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return this.rootLayout;
  }
}
