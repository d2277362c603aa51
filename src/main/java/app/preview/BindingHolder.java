/*
 * Holds a result-editor binding as a RecyclerView view holder; the binding's root must be a
 * ConstraintLayout or the constructor's cast throws.
 */
package app.preview;

import app.binding.ItemResultEditorBinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class BindingHolder extends RecyclerView.ViewHolder {
    public final ItemResultEditorBinding binding;

    public BindingHolder(ItemResultEditorBinding binding) {
        super((ConstraintLayout) binding.getRoot());
        this.binding = binding;
    }
}
