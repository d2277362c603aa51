/*
 * Every progress change, whether from the user or from code, updates both the request data and the
 * label. Setting the bar's progress in code therefore also sets strength.
 */
package select

import android.widget.SeekBar
import com.caltabex.aiartgenerator.ui.ai_filter.select_theme.AISelectThemeFragment

/**
 * Strength slider of the AI Filter theme screen (0..100): the value goes into
 * generateData.strength and the Strength label.
 */
class StrengthSeekBarListener(val fragment: AISelectThemeFragment, val mode: Int) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress is stored unscaled: 60 becomes 60.0f.
        fragment.generateData.strength = progress.toFloat()
        fragment.binding.tvStrengthValue.text = progress.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
