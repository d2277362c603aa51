/*
 * A single Function0 class bundles several three-value UI actions. invoke casts first, second and
 * third by kind. Kinds 2 and 3 toggle an eraser icon between the ADD and RESTORE brush modes, kind
 * 4 shows a theme popup above an anchor, and every other kind shows the settings copy popup. The
 * copy action also puts the stored referral code on the clipboard and starts a DismissTimer whose
 * cancellation is tied to the popup's dismissal. Every branch returns Unit.
 */
package androidx.room

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.CountDownTimer
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.PopupWindow
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.ai_filter.select_theme.AISelectThemeFragment
import com.caltabex.aiartgenerator.ui.dialog.settings.SettingsDialog
import com.caltabex.aiartgenerator.utils.BrushMode
import app.binding.FragmentAiEditorBinding
import app.binding.FragmentEditImageBinding
import app.binding.ConstraintVariantBinding
import app.preview.DismissTimer

// Zero-argument function whose body is selected by [kind]; [first], [second] and [third] are the captured values.
class ThreeTargetAction(val first: Any?, val kind: Int, val second: Any?, val third: Any?) : Function0<Any?> {
    /**
     * The three captured values are cast according to kind. A mismatch throws ClassCastException.
     */
    override fun invoke(): Any? {
        return when(kind) {
            2 -> {
                // The caller must pass the show animation as second and the hide animation as
                // third. Swapped values play the wrong animation without any error.
                val binding = first as FragmentAiEditorBinding; val imgAnimationShow = second as Animation; val imgAnimationHide = third as Animation
                val imgErase = binding.logoImage; val editorView = binding.editorView
                // Selection is toggled first so the branch below sees the new state. Selected
                // means ADD mode, unselected means RESTORE mode.
                binding.logoImage.isSelected = !binding.logoImage.isSelected
                // The show animation always starts first, whatever the new state.
                binding.logoImage.startAnimation(imgAnimationShow)
                if (binding.logoImage.isSelected) {
                    // imgErase is the same view as logoImage, so this animation replaces the one
                    // started just above.
                    editorView.brushMode = BrushMode.ADD; imgErase.startAnimation(imgAnimationShow)
                } else {
                    // Going from selected to unselected, the show animation starts, is then
                    // replaced here by the hide animation, and the editor switches to RESTORE.
                    editorView.brushMode = BrushMode.RESTORE; imgErase.startAnimation(imgAnimationHide)
                }
                Unit
            }
            3 -> {
                val binding = first as FragmentEditImageBinding; val imgAnimationShow = second as Animation; val imgAnimationHide = third as Animation
                // iconStart and imgErase are the same view, so as in kind 2 the second animation
                // replaces the first.
                val imgErase = binding.iconStart; val editorView = binding.editorLayout
                // This is the same toggle as kind 2, applied to the fragment binding's iconStart
                // and editorLayout.
                binding.iconStart.isSelected = !binding.iconStart.isSelected
                binding.iconStart.startAnimation(imgAnimationShow)
                if (binding.iconStart.isSelected) {
                    editorView.brushMode = BrushMode.ADD; imgErase.startAnimation(imgAnimationShow)
                } else {
                    editorView.brushMode = BrushMode.RESTORE; imgErase.startAnimation(imgAnimationHide)
                }
                Unit
            }
            // A negative y offset places the popup above the anchor. For example, an anchor 40 px
            // high and content measured at 120 px give an offset of -160.
            4 -> {
                (first as PopupWindow).showAsDropDown(
                    (second as AISelectThemeFragment).binding.anchorView,
                    0,
                    -(second as AISelectThemeFragment).binding.anchorView.getHeight()
                        - (third as ConstraintVariantBinding).layoutContent.getMeasuredHeight(),
                    Gravity.CENTER
                )
                Unit
            }
            else -> {
                // first is the settings dialog, second is the copy option's binding and third is
                // its popup window.
                val dialog = first as SettingsDialog; val copyOption = second as ConstraintVariantBinding; val popupWindow = third as PopupWindow
                // requireContext throws IllegalStateException when the dialog has no context, so
                // this branch expects an attached dialog.
                val animation = AnimationUtils.loadAnimation(dialog.requireContext(), R.anim.show_copy)
                copyOption.layoutContent.startAnimation(animation)
                // The popup is centred on the dialog's root view with no offset.
                popupWindow.showAtLocation(dialog.binding.root, Gravity.CENTER, 0, 0)
                // The referral code is copied only while the dialog is attached to an activity and
                // the stored code is non-empty.
                if (dialog.activity != null) {
                    // A missing REFERRAL_CODE reads as the empty string, which the check below
                    // skips.
                    val referralCode = dialog.activity?.getPreferences(Context.MODE_PRIVATE)?.getString("REFERRAL_CODE", "") ?: ""
                    if (referralCode.isNotEmpty()) {
                        (dialog.requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("text", referralCode))
                    }
                }
                // The popup's dismiss listener gets the same timer instance that is started below.
                val timer: CountDownTimer = DismissTimer(popupWindow, 1)
                // Closing the popup early stops the timer that would close it.
                popupWindow.setOnDismissListener { timer.cancel() }
                // The timer starts only after the dismiss listener is in place, so a dismissal at
                // any point after the start cancels it.
                timer.start()
                Unit
            }
        }
    }
}
