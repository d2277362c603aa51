/*
 * Listens to a SeekBar for the advanced fragment and uses the mode given at construction to pick
 * which label and which generateData field each progress change updates. Only onProgressChanged
 * does anything; the touch callbacks and notify helpers are empty.
 */
package app.advanced

import android.widget.SeekBar
import com.caltabex.aiartgenerator.ui.advanced.AdvancedFragment

class SliderListener(
    fragment: AdvancedFragment,
    @JvmField val mode: Int
) : SeekBar.OnSeekBarChangeListener {
    @JvmField
    val fragment: AdvancedFragment

    init {
        this.fragment = fragment
    }

    private fun notifySliderStart(seekBar: SeekBar?) {}
    private fun notifySliderEnd(seekBar: SeekBar?) {}
    private fun notifySliderMove(seekBar: SeekBar?) {}
    private fun notifySliderStop(seekBar: SeekBar?) {}

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}

    // Mode 0 drives the scale slider, any other mode the strength slider.
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // fromUser is not checked, so changes set from code update the label and data too.
        when (mode) {
            0 -> {
                // Yields (progress + 10) / 10, rounded to one decimal: progress 25 gives 35 / 10 =
                // 3.5, and progress 0 gives 1.0.
                val scale = Math.rint((((progress + 10).toFloat() / 10) * 10).toDouble()).toFloat() / 10
                fragment.binding.labelSix.text = scale.toString()
                fragment.generateData.scale = scale
            }

            else -> {
                // Progress is used directly as a percent, so 40 shows "40%" and stores 40.0.
                fragment.importImageBinding.strengthLabel.text = "$progress%"
                fragment.generateData.strength = progress.toFloat()
            }
        }
    }
}
