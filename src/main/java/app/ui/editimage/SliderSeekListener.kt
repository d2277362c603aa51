/*
 * Seek bar listener with two behaviours. Mode 0 resizes the expand frame, and every other mode
 * sets the removal brush. In mode 0 the label shows the progress, the expand rect scales by half
 * of it, and on release onExpand reports whether the rect differs from its default. In the other
 * mode the progress is saved, the label shows it one-based, and the brush path is visible only
 * while the thumb is dragged.
 */
package app.ui.editimage

import android.app.Activity
import android.view.View
import android.widget.SeekBar
import com.caltabex.aiartgenerator.ui.edit_image.EditImageFragment

class SliderSeekListener(
    val fragment: EditImageFragment,
    val mode: Int
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (mode) {
            0 -> {
                // Integer division rounds down: both 30 and 31 scale the rect by 15.
                val halfProgress = progress / 2
                with(fragment.binding) {
                    labelTwo.text = progress.toString()
                    editorLayout.scaleExpandRect(halfProgress)
                }
            }
            else -> {
                // When the fragment is detached, the preference write is skipped, but the label
                // and the brush still update.
                fragment.activity?.let { activity ->
                    val edit = activity.getPreferences(Activity.MODE_PRIVATE).edit()
                    edit.putInt("REMOVE_SIZE", progress)
                    edit.apply()
                }
                fragment.binding.labelOne.text = "${progress + 1}"
                // The brush grows by 2 per step from a floor of 20: progress 0 gives 20f, and
                // progress 5 gives 30f.
                fragment.binding.editorLayout.brushSize = ((progress + 10) * 2).toFloat()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        when (mode) {
            0 -> {}
            else -> fragment.binding.editorLayout.drawPathView.visibility = View.VISIBLE
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        when (mode) {
            // Report whether the expand area differs from its default
            0 -> fragment.binding.editorLayout.run {
                // Nothing is reported when onExpand is null.
                expandFrameView.run { onExpand?.invoke(this.rectExpand != this.rectExpandDefault) }
            }
            else -> fragment.binding.editorLayout.drawPathView.visibility = View.GONE
        }
    }
}
