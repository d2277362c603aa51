/*
 * Applies a Boolean outcome to stored values through ActivityHelper. A true value passes styleId
 * as the credits and sets the refill count to 1. Every call, true or false, records the stored
 * timestamp as the first-use time. The activity is fetched again before each write, and a write is
 * skipped if the fragment is detached.
 */
package app.preview;

import androidx.fragment.app.FragmentActivity;

import app.subscription.ActivityHelper;

import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment;

public final class ResultCallback implements kotlin.jvm.functions.Function1<Object, kotlin.Unit> {
    public final int mode;
    public final PreviewDiscoverFragment fragment;
    public final int styleId;
    public final long timestamp;

    public ResultCallback(PreviewDiscoverFragment fragment, int styleId, long timestamp, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.styleId = styleId;
        this.timestamp = timestamp;
    }

    @Override
    public final kotlin.Unit invoke(Object value) {
        // Both modes store the same values. The value must be a non-null Boolean or unboxing throws.
        switch (this.mode) {
            case 0:
                boolean isSave = (Boolean) value;
                if (isSave) {
                    FragmentActivity activity = this.fragment.getActivity();
                    if (activity != null) {
                        ActivityHelper.setCredits(activity, this.styleId);
                    }

                    // The activity is fetched again rather than reused, so a detach between writes
                    // skips only the later ones.
                    androidx.fragment.app.FragmentActivity activity2 = this.fragment.getActivity();
                    if (activity2 != null) {
                        ActivityHelper.setRefillCount(activity2, 1);
                    }
                }

                // Runs after the Boolean check, so the timestamp is written even when the value is
                // false.
                FragmentActivity activity3 = this.fragment.getActivity();
                if (activity3 != null) {
                    ActivityHelper.setTimeFirstUsing(activity3, this.timestamp);
                }

                return kotlin.Unit.INSTANCE;
            default:
                // Matches mode 0 step for step.
                boolean result = (Boolean) value;
                if (result) {
                    FragmentActivity activity = this.fragment.getActivity();
                    if (activity != null) {
                        ActivityHelper.setCredits(activity, this.styleId);
                    }

                    FragmentActivity fragmentActivity2 = this.fragment.getActivity();
                    if (fragmentActivity2 != null) {
                        ActivityHelper.setRefillCount(fragmentActivity2, 1);
                    }
                }

                FragmentActivity fragmentActivity3 = this.fragment.getActivity();
                if (fragmentActivity3 != null) {
                    ActivityHelper.setTimeFirstUsing(fragmentActivity3, this.timestamp);
                }

                return kotlin.Unit.INSTANCE;
        }
    }
}
