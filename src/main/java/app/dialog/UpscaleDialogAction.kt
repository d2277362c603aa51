package app.dialog

import com.caltabex.aiartgenerator.ui.dialog.upscale.UpscaleDialog
import com.caltabex.aiartgenerator.utils.Resolution

class UpscaleDialogAction(private val dialog: UpscaleDialog, private val kind: Int) : Function0<Unit> {
    override fun invoke() {
        // Kind 0 confirms the choice. Any other kind dismisses the dialog.
        when(kind) {
            0 -> {
                // When locked, listener is called instead of reporting a resolution. When
                // unlocked, 2K is reported whenever btn1080p is not selected.
                if (dialog.unlocked) {
                    dialog.onResolutionSelected?.invoke(
                        if(dialog.binding.btn1080p.isSelected)
                            Resolution.R_1080P else Resolution.R_2K
                    )
                } else {
                    dialog.listener?.invoke()
                }
            }
            else -> {
                dialog.dismiss()
            }
        }
    }
}
