/*
 * Function0 action bound to an UnlockAiEditorDialog that runs one of the dialog's click callbacks,
 * chosen by type, and skips it when that callback is null.
 */
package app.ui.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import com.caltabex.aiartgenerator.ui.dialog.unlock_ai_editor.UnlockAiEditorDialog;

public final class UnlockEditorCallback implements Function0<Unit> {

    // selects which of the dialog's callbacks is run
    public final int type;
    public final UnlockAiEditorDialog dialog;

    public UnlockEditorCallback(UnlockAiEditorDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public Unit invoke() {
        switch (type) {
            // The primary click leaves the dialog open. Type 1 and every other type dismiss the
            // dialog after their callback, even when the callback is null.
            case 0: {
                Function0<?> action = dialog.onPrimaryClick;
                if (action != null) {
                    action.invoke();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Function0<?> action = dialog.onSecondaryClick;
                if (action != null) {
                    action.invoke();
                }
                dialog.dismiss();
                break;
            }
            default: {
                Function0<?> action = dialog.onCloseClick;
                if (action != null) {
                    action.invoke();
                }
                dialog.dismiss();
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
