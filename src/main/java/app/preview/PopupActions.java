/*
 * Runs one of two popup menu actions for the preview fragment, then dismisses the popup. Mode 0
 * opens the flag dialog, and any other mode copies the prompt to the clipboard.
 */
package app.preview;

import android.widget.PopupWindow;

import com.caltabex.aiartgenerator.ui.dialog.flag.FlagDialogFragment;
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment;

public final class PopupActions implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int mode;
    public final PreviewDiscoverFragment fragment;
    public final PopupWindow popupWindow;

    public PopupActions(PreviewDiscoverFragment fragment, PopupWindow popupWindow, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.popupWindow = popupWindow;
    }

    @Override
    public final kotlin.Unit invoke() {
        switch (this.mode) {
            case 0:
                FlagDialogFragment flagDialogFragment = new FlagDialogFragment();
                // The dialog is placed on the parent fragment manager, so it is not a child of the
                // preview fragment, and it is shown before the popup closes.
                flagDialogFragment.show(fragment.getParentFragmentManager(), "FlagDialogFragment");
                popupWindow.dismiss();
                break;
            default:
                fragment.copyPromptToClipboard();
                this.popupWindow.dismiss();
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
