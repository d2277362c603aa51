/*
 * Function0 action that shows a popup anchored to a view of an AdvancedFragment's editor binding,
 * with the view chosen by type. Types 0 and 1, and any type other than 2, drop the popup 10 pixels
 * below the primary option text, the secondary option text or the round image. Type 2 is what the
 * two-argument constructor sets. It shows the popup 50 pixels up from the test image when an input
 * image exists, and otherwise opens the image picker.
 */
package app.advanced;

import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.binding.EditorItemBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import com.caltabex.aiartgenerator.ui.advanced.AdvancedFragment;
import com.caltabex.aiartgenerator.ui.custom.CustomRoundImage;

public final class ShowPopupAction implements Function0<Unit> {

    // selects which view the popup is anchored to
    public final int type;
    public final PopupWindow popupWindow;
    public final AdvancedFragment fragment;

    public ShowPopupAction(int type, PopupWindow popupWindow, AdvancedFragment fragment) {
        this.type = type;
        this.popupWindow = popupWindow;
        this.fragment = fragment;
    }

    /**
     * Fixes type 2, the image branch of invoke.
     */
    public ShowPopupAction(AdvancedFragment fragment, PopupWindow popupWindow) {
        this.type = 2;
        this.fragment = fragment;
        this.popupWindow = popupWindow;
    }

    @Override
    public Unit invoke() {
        switch (type) {
            case 0: {
                TextView anchor = ((EditorItemBinding) fragment.getBinding()).primaryOptionText;
                popupWindow.showAsDropDown(anchor, 0, 10, Gravity.CENTER);
                break;
            }
            case 1: {
                TextView anchor = ((EditorItemBinding) fragment.getBinding()).secondaryOptionText;
                popupWindow.showAsDropDown(anchor, 0, 10, Gravity.CENTER);
                break;
            }
            case 2: {
                // Null result data counts the same as a missing result image.
                String inputImage = fragment.getResultData() != null ? fragment.getResultData().getInputImage() : null;

                // An image in either place shows the popup. For example, null result data with an
                // empty generate image opens the picker. getGenerateData() and its input image
                // must be non-null here, or this throws.
                if ((inputImage != null && !inputImage.isEmpty()) || !fragment.getGenerateData().getInputImage().isEmpty()) {
                    popupWindow.showAsDropDown(((EditorItemBinding) fragment.getBinding()).testImage, 0, -50, Gravity.CENTER);
                } else {
                    fragment.openImagePicker();
                }
                return Unit.INSTANCE;
            }
            default: {
                CustomRoundImage anchor = ((EditorItemBinding) fragment.getBinding()).roundImage;
                popupWindow.showAsDropDown(anchor, 0, 10, Gravity.CENTER);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
