/*
 * Handles a tap on one of the dialog's two resolution buttons: kind 0 for 1080p, any other value
 * for 2K. Tapping an already selected button does nothing; otherwise the container animates, then
 * the selection and title update.
 */
package app.dialog

import android.view.animation.Animation
import com.caltabex.aiartgenerator.ui.dialog.upscale.UpscaleDialog

class UpscaleAnimationAction(private val dialog: UpscaleDialog, private val animation: Animation, private val kind: Int) : Function0<Unit> {
    override fun invoke() {
        when(kind) {
            0 -> {
                if(!dialog.binding.btn1080p.isSelected) {
                    dialog.binding.container.startAnimation(animation)
                    dialog.updateSelection(0)
                    dialog.updateTitle()
                }
            }else -> {
                if(!dialog.binding.btn2k.isSelected) {
                    dialog.binding.container.startAnimation(animation)
                    dialog.updateSelection(1)
                    dialog.updateTitle()
                }
            }
        }
    }
}
