/*
 * Chooses what the result screen shows next. Mode 0 treats the value as a status update and tells
 * the fragment it changed. Any other mode reads a Pair of two Booleans and acts only while the
 * fragment's isReady flag is set. It then replaces the fragment with the home screen or the
 * onboarding paywall and finishes onboarding on a MainActivity host. Finally it clears isReady, so
 * later calls do nothing until the flag is set again.
 */
package app.preview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.caltabex.aiartgenerator.ui.home.HomeFragment;
import com.caltabex.aiartgenerator.ui.main.MainActivity;
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment;
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeOnBoardingFragment;
import com.caltabex.aiartgenerator.utils.StatusAndroidId;

import kotlin.Pair;

public final class NavigationCallback implements kotlin.jvm.functions.Function1<Object, kotlin.Unit> {
    public final int mode;
    public final ResultFragment fragment;

    public NavigationCallback(ResultFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final kotlin.Unit invoke(Object value) {
        switch (this.mode) {
            case 0:
                // The value itself is never used; the cast only checks its type and throws
                // ClassCastException for anything else.
                StatusAndroidId result = (StatusAndroidId)value;
                this.fragment.onStatusAndroidIdChanged();
                return kotlin.Unit.INSTANCE;
            default:
                Pair pair = (Pair)value;
                Fragment fragment;
                if (this.fragment.isReady) {
                    // If either flag is true the screen goes straight to home; for example, a Pair
                    // of false and true still opens HomeFragment without reading preferences.
                    if ((Boolean) pair.getFirst() || (Boolean) pair.getSecond()) {
                        fragment = new HomeFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("IS_SHOW_RATING", true);
                        bundle.putBoolean("IS_FROM_ONBOARDING", false);
                        fragment.setArguments(bundle);
                        this.fragment.replaceFragment(fragment);
                    } else {
                        Activity activity = this.fragment.getActivity();
                        boolean isShowPayWall;
                        if (activity != null) {
                            // Mode 0 reads this activity's private preferences file. With no
                            // attached activity the paywall flag defaults to false, and home is
                            // shown instead.
                            SharedPreferences preferences = activity.getPreferences(0);
                            isShowPayWall = preferences.getBoolean("show_paywall_at_onboarding", false);
                        } else {
                            isShowPayWall = false;
                        }

                        if (isShowPayWall) {
                            fragment = new SubscribeOnBoardingFragment();
                            this.fragment.replaceFragment(fragment);
                        } else {
                            fragment = new HomeFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("IS_SHOW_RATING", true);
                            bundle.putBoolean("IS_FROM_ONBOARDING", false);
                            fragment.setArguments(bundle);
                            this.fragment.replaceFragment(fragment);
                        }
                    }

                    // getActivity is read again here. Without a MainActivity host, onboarding is
                    // not finished, but isReady is still cleared below.
                    if (this.fragment.getActivity() instanceof MainActivity) {
                        ((MainActivity) this.fragment.getActivity()).getViewModel().finishOnBoarding(this.fragment.getActivity());
                    }
                    this.fragment.isReady = false;
                }

                return kotlin.Unit.INSTANCE;
        }
    }
}
