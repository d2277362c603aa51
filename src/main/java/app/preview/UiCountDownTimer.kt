/*
 * Serves several screens with one CountDownTimer, where a mode picks which owner is cast and
 * updated on each tick and at the end. The public constructors fix the timing: a
 * PreviewDiscoverFragment gets mode 0 with 500 ms in 100 ms steps. A CreditsPopup gets mode 2 with
 * a caller-given length in 1 s steps. Any fragment with a caller-given mode gets 3 s in 1 s steps.
 */
package app.preview

import android.os.CountDownTimer
import android.view.View

import androidx.fragment.app.Fragment

import bindings.FragmentProcessBinding

import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.dialog.creadits.CreditsPopup
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.EnterInviteCodeFragment
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.caltabex.aiartgenerator.ui.process.ProcessFragment

import java.util.concurrent.TimeUnit

class UiCountDownTimer private constructor(
    private val timerMode: Int,
    val owner: Fragment,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    /**
     * The mode must match the owner's type, since onFinish casts owner by mode: 0 needs a
     * PreviewDiscoverFragment, 1 a ProcessFragment, 2 a CreditsPopup and any other value an
     * EnterInviteCodeFragment.
     */
    constructor(owner: Fragment, timerMode: Int) : this(timerMode, owner, 3000L, 1000L)

    constructor(popup: CreditsPopup, millisInFuture: Long) : this(2, popup, millisInFuture, 1000L)

    constructor(fragment: PreviewDiscoverFragment) : this(0, fragment, 500L, 100L)

    override fun onFinish() {
        when (timerMode) {
            // Mode 0 only marks isTimerFinished at the end; its ticks do nothing.
            0 -> {
                (owner as PreviewDiscoverFragment).isTimerFinished = true
                cancel()
            }
            // When the three seconds run out, the close button is shown unless the process is
            // completed.
            1 -> {
                (owner as ProcessFragment).run {
                    (requireBinding() as FragmentProcessBinding).btnClose.visibility =
                        if (isCompleted) View.GONE else View.VISIBLE
                    cancel()
                }
            }
            // Mode 2 leaves end-of-countdown handling to the popup.
            2 -> (owner as CreditsPopup).onCountdownFinished()
            else -> (owner as EnterInviteCodeFragment).onCountdownFinished()
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        when (timerMode) {
            0 -> onTickReset(millisUntilFinished)
            1 -> onTickPaused(millisUntilFinished)
            2 -> {
                // Splits the remaining time into hours within the day, minutes within the hour and
                // seconds within the minute, e.g. 90,061,000 ms (1 day, 1 h, 1 min, 1 s) gives 01h
                // 01m 01s, so whole days are dropped.
                val hms = String.format(
                    "%02dh %02dm %02ds",
                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished) -
                            TimeUnit.DAYS.toHours(
                                TimeUnit.MILLISECONDS.toDays(
                                    millisUntilFinished
                                )
                            ),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                            TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(
                                    millisUntilFinished
                                )
                            ),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(
                                    millisUntilFinished
                                )
                            )
                )
                (owner as CreditsPopup).run {
                    // Skips the update once the popup has no context, so getString is not called
                    // after detachment.
                    if (context != null) {
                        binding.tvDescription1.text = getString(R.string.txt_refilling_in, hms)
                    }
                }
            }
            else -> onTickIdle(millisUntilFinished)
        }
    }

    private fun onTickReset(millisUntilFinished: Long) {

    }

    private fun onTickPaused(millisUntilFinished: Long) {
    }

    private fun onTickIdle(millisUntilFinished: Long) {
    }
}
