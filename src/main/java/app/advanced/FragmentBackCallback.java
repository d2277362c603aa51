/*
 * Back-press handler that routes the back gesture by type. For type 0 it pops the advanced main
 * fragment's child back stack while more than one entry remains, and otherwise pops the fragment
 * from its parent. For any other type it leaves the preview only once a bitmap is shown and the
 * timer has finished: it asks an enclosing ResultFragment, if there is one, to go back, then
 * clears the preview image.
 */
package app.advanced;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import databinding.PreviewDiscoverBinding;
import com.caltabex.aiartgenerator.base.BaseFragment;
import com.caltabex.aiartgenerator.ui.advanced.AdvanceMainFragment;
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment;
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment;

public final class FragmentBackCallback extends OnBackPressedCallback {

    // 0: advanced main screen, otherwise: preview discover screen
    public final int type;
    public final BaseFragment<?> fragment;

    public FragmentBackCallback(BaseFragment<?> fragment, int type) {
        // Passing true makes the callback enabled from construction, so it takes back presses as
        // soon as it is registered.
        super(true);
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void handleOnBackPressed() {
        switch (type) {
            case 0: {
                Fragment mainFragment = (AdvanceMainFragment) fragment;
                // Keeps at least one child entry. With 3 entries, back pops to 2; with 1 entry,
                // the main fragment itself is popped from the parent manager.
                if (mainFragment.getChildFragmentManager().getBackStackEntryCount() > 1) {
                    mainFragment.getChildFragmentManager().popBackStack();
                } else {
                    mainFragment.getParentFragmentManager().popBackStack();
                }
                return;
            }
            default: {
                PreviewDiscoverFragment previewFragment = (PreviewDiscoverFragment) fragment;
                // If no bitmap is shown yet or the timer is still running, the press is consumed
                // and nothing happens.
                if (previewFragment.getPreviewBitmap() != null && previewFragment.isTimerFinished()) {
                    Fragment parentFragment = previewFragment.getParentFragment();
                    ResultFragment resultFragment;
                    if (parentFragment instanceof ResultFragment) {
                        resultFragment = (ResultFragment) parentFragment;
                    } else {
                        resultFragment = null;
                    }
                    // The image is cleared even when the parent is not a ResultFragment.
                    if (resultFragment != null) {
                        resultFragment.goBack();
                    }
                    ((PreviewDiscoverBinding) previewFragment.getBinding()).imgDiscover.setImageBitmap(null);
                }
                return;
            }
        }
    }
}
