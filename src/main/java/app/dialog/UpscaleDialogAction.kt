package app.dialog

import com.caltabex.aiartgenerator.ui.dialog.upscale.UpscaleDialog
import com.caltabex.aiartgenerator.utils.Resolution

class UpscaleDialogAction(private val dialog: UpscaleDialog, private val kind: Int) : Function0<Unit> {
    override fun invoke() {
        // Kind 0 confirms the choice. Any other kind dismisses the dialog.
        when(kind) {
            0 -> {
                // 1080p is always allowed. 2K is reported only when unlocked; locked, the
                // listener (the preview's upsell) is called instead.
                if (dialog.unlocked || dialog.binding.btn1080p.isSelected) {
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
