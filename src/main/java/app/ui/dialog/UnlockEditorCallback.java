package app.ui.dialog;

import app.functions.NoArgFunction;
import app.lazy.UnitValue;
import com.caltabex.aiartgenerator.ui.dialog.unlock_ai_editor.UnlockBrareLorDialog;

/**
 * Runs one of the dialog's callbacks, chosen by type, and dismisses the dialog afterwards for
 * every type except 0.
 */
public final class UnlockEditorCallback implements NoArgFunction {

    // selects which of the dialog's callbacks is run
    public final int type;
    public final UnlockBrareLorDialog dialog;

    public UnlockEditorCallback(UnlockBrareLorDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public Object invoke() {
        switch (type) {
            case 0: {
                NoArgFunction action = dialog.onPrimaryClick;
                // Callbacks that are not set are skipped; for types other than 0 the dialog is
                // still dismissed.
                if (action != null) {
                    action.invoke();
                }
                return UnitValue.INSTANCE;
            }
            case 1: {
                NoArgFunction action = dialog.onSecondaryClick;
                if (action != null) {
                    action.invoke();
                }
                dialog.dismiss();
                break;
            }
            default: {
                NoArgFunction action = dialog.onCloseClick;
                if (action != null) {
                    action.invoke();
                }
                dialog.dismiss();
                break;
            }
        }
        return UnitValue.INSTANCE;
    }
}
