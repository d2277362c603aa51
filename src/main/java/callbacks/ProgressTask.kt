/*
 * Timer work for ProcessFragment. The arithmetic runs on the Timer's thread, and only the view
 * updates are posted to the main looper through a handler created with the task. Each run
 * recomputes from the wall clock, so a late or skipped run simply jumps ahead.
 */
package callbacks

import android.os.Handler
import android.os.Looper
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.process.ProcessFragment
import java.util.Calendar
import java.util.TimerTask

/**
 * Progress of the Process screen, run every 100 ms by its Timer: the bar and the percentage follow
 * the time since [startTime] against an expected [ProcessFragment.ESTIMATED_TIME_MS], stopping at
 * 99 % until the result arrives; the estimated time counts down in seconds. The views are updated
 * on the main thread. [kind] 2 is the Process screen, the only kind.
 */
class ProgressTask(
    private val startTime: Long,
    private val fragment: ProcessFragment,
    private val kind: Int
) : TimerTask() {
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun run() {
        val elapsed = Calendar.getInstance().timeInMillis - startTime
        // Example: at half the estimated time the percentage is 50. Past the estimate it stays at
        // 99, and a clock set back before startTime gives 0.
        val percent = (elapsed * 100 / ProcessFragment.ESTIMATED_TIME_MS).toInt().coerceIn(0, 99)
        // Integer division truncates. The floor of 1 makes the countdown show 1 second, not 0 or a
        // negative value, once the estimate has passed.
        val secondsLeft = ((ProcessFragment.ESTIMATED_TIME_MS - elapsed) / 1000).coerceAtLeast(1)
        mainHandler.post {
            // This is checked when the post runs, because the view can be destroyed, or the result
            // can arrive, between scheduling and running.
            if (fragment.view == null || fragment.isCompleted) return@post
            val binding = fragment.binding
            binding.progressTime.progress = percent
            binding.tvPercent.text = fragment.getString(R.string.start_process_percent, percent)
            binding.tvEstimatedTime.text = fragment.getString(R.string.start_process_estimated, secondsLeft)
        }
    }
}
