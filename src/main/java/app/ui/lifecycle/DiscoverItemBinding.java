/*
 * View binding for two layouts that each expose a root and one child view. Every getter returns
 * that same child, only typed differently.
 */
package app.ui.lifecycle;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of two one-view layouts: item_discover (mode 3: root ConstraintLayout, img_discover)
 * and the NSFW dialog (mode 2: root, btn_ok).
 */
public final class DiscoverItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    @NonNull
    private final View firstView;
    private final int mode;

    public DiscoverItemBinding(@NonNull View rootView, @NonNull View firstView, int mode) {
        this.rootView = rootView;
        this.firstView = firstView;
        this.mode = mode;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** img_discover of item_discover. */
    @NonNull
    public ImageView getImgDiscover() {
        // Casts without checking mode, so it works only when firstView is an ImageView, as in
        // item_discover.
        return (ImageView) firstView;
    }

    /** btn_ok of the NSFW dialog. */
    @NonNull
    public View getConfirmButton() {
        return firstView;
    }

    /**
     * The same view as getConfirmButton, under the layout's own id name.
     */
    @NonNull
    public View getBtnOk() {
        return firstView;
    }
}
