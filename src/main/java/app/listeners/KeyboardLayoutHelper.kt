/*
 * Makes an activity's content follow the soft keyboard. applyAdjustment switches the window to
 * resize mode, builds a ScreenHolder from the decor view, and registers a LayoutPreDrawListener
 * and an attach-state listener on that decor view. The holder and listener are kept in this
 * object's shared state, so removePreDrawAdjustment can later unregister the listener and return
 * the content to full height. One shared animator drives every height change, so each new
 * animation cancels the previous one first.
 */
package app.listeners

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.FragmentActivity
import androidx.room.TargetAction
import com.google.android.material.motion.AnimationStepListener

object KeyboardLayoutHelper {

    /**
     * Starts as an empty ObjectAnimator so that cancel and removeAllUpdateListeners can be called
     * before any animation exists; animateContentHeight replaces it.
     */
    private var adjustAnimator: ValueAnimator = ObjectAnimator()
    private var attachedHolder: ScreenHolder? = null
    var preDrawListener: LayoutPreDrawListener? = null

    fun applyAdjustmentForFragment(activity: FragmentActivity) {
        // Fragment screens always use a fixed 400 ms duration.
        applyAdjustment(activity, 400L)
    }

    fun applyAdjustment(activity: Activity?, durationMs: Long) {
        if (activity == null) {
            return
        }

        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Stops any height animation left from an earlier call before the new listeners are
        // attached.
        adjustAnimator.cancel()
        adjustAnimator.removeAllUpdateListeners()

        val windowDecor = activity.window.decorView as ViewGroup
        val appContainer = windowDecor.getChildAt(0) as? ViewGroup
        // Expects the decor's first child to hold the fragment container at index 1. If either
        // cast fails, no listener is registered and attachedHolder becomes null, so
        // removePreDrawAdjustment then returns at once.
        val fragmentContainer = appContainer?.getChildAt(1) as? ViewGroup
        val adjustView = if (fragmentContainer == null) {
            null
        } else {
            // The !! throws if the decor view has no android.R.id.content.
            val contentView = windowDecor.findViewById<ViewGroup>(android.R.id.content)!!
            ScreenHolder(windowDecor, fragmentContainer, contentView)
        }

        if (adjustView != null) {
            val decorView = adjustView.decorView

            val preDrawListener =
                LayoutPreDrawListener(adjustView, durationMs)
            // Kept so removePreDrawAdjustment can unregister this exact listener instance.
            KeyboardLayoutHelper.preDrawListener = preDrawListener
            decorView.viewTreeObserver.addOnPreDrawListener(preDrawListener)

            val detachedDraw = TargetAction(adjustView, 14)
            decorView.addOnAttachStateChangeListener(ViewAttachListener(detachedDraw))
        }
        attachedHolder = adjustView
    }

    /**
     * Animates the content view's height from [from] to [to] over [durationMs]; the update step is
     * material.motion.AnimationStepListener kind 3. A run still going is cancelled first.
     */
    fun animateContentHeight(holder: ScreenHolder, from: Int, to: Int, durationMs: Long) {
        adjustAnimator.cancel()
        adjustAnimator.removeAllUpdateListeners()
        adjustAnimator = ValueAnimator.ofInt(from, to).apply {
            duration = durationMs
            addUpdateListener(AnimationStepListener(holder, 3))
        }
        adjustAnimator.start()
    }

    /**
     * Stops following the keyboard: removes the pre-draw listener and animates the content back to
     * the height of its frame, after which it matches its parent again.
     */
    fun removePreDrawAdjustment(activity: Activity?, durationMs: Long) {
        val holder = attachedHolder ?: return
        preDrawListener?.let { holder.decorView.viewTreeObserver.removeOnPreDrawListener(it) }
        preDrawListener = null
        val from = holder.contentView.height
        val to = holder.contentViewFrame.height
        // A zero height means the content was never laid out, so there is nothing to animate from.
        // Equal heights and a null activity also skip the animation and reset straight to
        // MATCH_PARENT.
        if (activity == null || from == to || from == 0) {
            holder.contentView.layoutParams = holder.contentView.layoutParams.apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            return
        }
        animateContentHeight(holder, from, to, durationMs)
    }
}
