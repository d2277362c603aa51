/*
 * Handles a seek bar in the editor fragment. In mode 0 it sets the brush size, saves it to the
 * activity's preferences and shows the path preview only while dragging. In any other mode it
 * scales the expand rectangle and, on release, tells the expand view's callback whether the
 * rectangle differs from its default.
 */
package brarelor.callbacks

import android.content.Context
import android.widget.SeekBar
import androidx.core.view.isVisible
import com.caltabex.aiartgenerator.ui.ai_editor.AiEditorFragment

class BrushSeekBarListener(val fragment: AiEditorFragment, val mode: Int) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (mode) {
            0 -> {
                // The value is saved on every change, including ones not made by the user, because
                // fromUser is not checked.
                fragment.activity?.getPreferences(Context.MODE_PRIVATE)?.edit()?.apply {
                    putInt("REMOVE_SIZE", progress)
                    apply()
                }
                fragment.binding.opacityLabel.text = (progress + 1).toString()
                // For example, progress 5 shows label 6 and a brush size of (5 + 10) * 2 = 30.
                fragment.binding.editorView.brushSize = (progress + 10).toFloat() * 2
            }
            else -> {
                fragment.binding.sizeLabel.text = progress.toString()
                // Integer division halves the step. For example, progress 7 scales by 3.
                fragment.binding.editorView.scaleExpandRect(progress / 2)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        when (mode) {
            0 -> fragment.binding.editorView.drawPathView.isVisible = true
            else -> {}
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        when (mode) {
            0 -> fragment.binding.editorView.drawPathView.isVisible = false
            else -> {
                val expandView = fragment.binding.editorView.expandFrameView
                // If no onExpand callback is set, releasing the bar does nothing.
                val callback = expandView.onExpand ?: return
                callback(expandView.rectExpand != expandView.rectExpandDefault)
            }
        }
    }

    private fun clearBar(seekBar: SeekBar) {}
}
