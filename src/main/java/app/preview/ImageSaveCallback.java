/*
 * Receives a Boolean result and, only when it is true, starts one of two image tasks on the
 * preview fragment with the stored data, bitmap and prompt. Mode 0 picks the main task and any
 * other mode picks the alternate one.
 */
package app.preview;

import android.graphics.Bitmap;

import com.caltabex.aiartgenerator.model.GenerateData;
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment;

public final class ImageSaveCallback implements kotlin.jvm.functions.Function1<Object, kotlin.Unit> {
    public final int mode;
    public final PreviewDiscoverFragment fragment;
    public final GenerateData generateData;
    public final Bitmap bitmap;
    public final String prompt;

    public ImageSaveCallback(PreviewDiscoverFragment fragment, GenerateData generateData, Bitmap bitmap, String prompt, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.generateData = generateData;
        this.bitmap = bitmap;
        this.prompt = prompt;
    }

    @Override
    public final kotlin.Unit invoke(Object value) {
        switch (this.mode) {
            case 0:
                // A false value does nothing; a null or non-Boolean value throws on the cast or on
                // unboxing.
                boolean result = (Boolean) value;
                if (result) {
                    this.fragment.startImageTask(this.generateData, this.bitmap, this.prompt);
                }

                return kotlin.Unit.INSTANCE;
            default:
                // Follows the same rule as mode 0 and differs only in which fragment method runs.
                boolean isSaved = (Boolean) value;
                if (isSaved) {
                    this.fragment.startAlternateImageTask(this.generateData, this.bitmap, this.prompt);
                }

                return kotlin.Unit.INSTANCE;
        }
    }
}
