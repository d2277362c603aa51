/*
 * Shows a bottom sheet where the user picks an upscale size, 1080p or 2k, starting from the size
 * the image already has. onCreateView inflates the layout, checks each required child and stores
 * them in a binding. onViewCreated then expands the sheet, slides the popup in and wires the
 * buttons to action objects that receive this dialog and an index. selectedIndex against
 * defaultIndex decides whether Upscale or Done shows and which size button is highlighted. The
 * unlocked flag, set from the activity's sign-in state or from the subscription view model's live
 * data, picks the Upscale button's text.
 */
package com.caltabex.aiartgenerator.ui.dialog.upscale

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import app.billing.SubscriptionViewModel
import app.generate.UpscaleBinding
import app.preview.PreviewActions
import app.dialog.UpscaleAnimationAction
import app.dialog.UpscaleDialogAction
import app.util2.AppUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.preview_discover.ResolutionSelectListener
import com.caltabex.aiartgenerator.utils.Resolution

/**
 * Of the constructor values, the shown code reads only resolution, and only to derive
 * defaultIndex.
 */
class UpscaleDialog(
    private val resolution: Resolution = Resolution.R_720P,
    val onResolutionSelected: ResolutionSelectListener? = null,
    val listener: PreviewActions? = null
) : BottomSheetDialogFragment() {

    /**
     * Read by updateTitle. It becomes true when the hosting MainActivity reports a signed-in user,
     * or when either observed billing value is true.
     */
    var unlocked:Boolean = false


    /**
     * Assigned only at the end of a successful onCreateView. updateSelection, updateTitle and
     * onViewCreated all read it, so calling them earlier throws the lateinit access error.
     */
    lateinit var binding: UpscaleBinding

    /**
     * Scoped to this fragment through viewModels(), so it is created on first access in
     * onViewCreated and lives as long as the fragment.
     */
    private val viewModel: SubscriptionViewModel by viewModels()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is built, for the sheet to take
        // R.style.SheetDialog.
        setStyle(STYLE_NORMAL, R.style.SheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A title feature must be requested before content is set. With cancel disabled, back
        // presses and outside taps do not dismiss the sheet, so the close and done buttons are how
        // it ends.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false)

        // Passing false leaves attaching the view to the fragment.
        val view = inflater.inflate(R.layout.dialog_upscale, container, false)
        // Looks up the required child views; the first one that is missing is reported by its id
        var missingId = R.id.btn_1080p
        val btn1080p = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btn_1080p)
        if (btn1080p != null) {
            missingId = R.id.btn_2k
            val btn2k = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btn_2k)
            if (btn2k != null) {
                ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btn_720p)
                missingId = R.id.btn_close
                val btnClose = ViewBindings.findChildViewById<FrameLayout>(view, R.id.btn_close)
                if (btnClose != null) {
                    missingId = R.id.btn_done
                    val btnDone = ViewBindings.findChildViewById<TextView>(view, R.id.btn_done)
                    if (btnDone != null) {
                        missingId = R.id.btn_upscale
                        val btnUpscale = ViewBindings.findChildViewById<TextView>(view, R.id.btn_upscale)
                        if (btnUpscale != null) {
                            missingId = R.id.frame_content
                            if (ViewBindings.findChildViewById<FrameLayout>(view, R.id.frame_content) != null) {
                                missingId = R.id.indicator
                                val indicator = ViewBindings.findChildViewById<View>(view, R.id.indicator)
                                if (indicator != null) {
                                    missingId = R.id.layout_popup
                                    val layoutPopup =
                                        ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_popup)
                                    if (layoutPopup != null) {
                                        missingId = R.id.toggle_button_group
                                        val toggleButtonGroup =
                                            ViewBindings.findChildViewById<TableRow>(view, R.id.toggle_button_group)
                                        if (toggleButtonGroup != null) {
                                            missingId = R.id.tv_title
                                            if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_title) != null) {
                                                val newBinding = UpscaleBinding()
                                                newBinding.rootView = view
                                                newBinding.btn1080p = btn1080p
                                                newBinding.btn2k = btn2k
                                                newBinding.btnClose = btnClose
                                                newBinding.btnDone = btnDone
                                                newBinding.btnUpscale = btnUpscale
                                                newBinding.indicator = indicator
                                                newBinding.layoutPopup = layoutPopup
                                                newBinding.toggleButtonGroup = toggleButtonGroup
                                                binding = newBinding
                                                return view
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full package:type/name form, so the exception names the exact
        // view that failed the lookup.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * 0 stands for 1080p and 1 for 2k, matching the order of the button list in updateSelection.
     * The default is the image's current size (-1, no button, for an image not upscaled yet), so
     * Upscale shows only for a different size.
     */
    private var defaultIndex = (resolution.ordinal - 1).coerceIn(-1, 1)
    /**
     * Starts equal to defaultIndex, so Done shows and Upscale stays hidden until another size is
     * picked.
     */
    private var selectedIndex = defaultIndex

    /**
     * With defaultIndex 0, calling updateSelection(1) shows Upscale, hides Done and selects only
     * the 2k button. Calling it with defaultIndex shows Done instead.
     */
    fun updateSelection(index: Int) {
        selectedIndex = index
        (binding.btnUpscale as TextView).visibility = if (selectedIndex != defaultIndex) View.VISIBLE else View.GONE
        (binding.btnDone as TextView).visibility = if (selectedIndex == defaultIndex) View.VISIBLE else View.GONE

        // A button is selected only when its list position equals selectedIndex, so -1 leaves both
        // buttons unselected.
        listOf(binding.btn1080p as AppCompatButton, binding.btn2k as AppCompatButton).forEachIndexed { btnIndex, btn ->
            btn.isSelected = selectedIndex == btnIndex
        }
    }

    /**
     * Index 0 (1080p) always reads as upscale. Index 1 or -1 reads as upgrade-to-unlock unless
     * unlocked is true.
     */
    fun updateTitle() {
        (binding.btnUpscale as TextView).text = if (selectedIndex == 0 || unlocked) {
            getString(R.string.txt_upscale)
        } else {
            getString(R.string.txt_upgrade_to_unlock)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the dialog is not a BottomSheetDialog, behavior is null and every setting below is
        // skipped.
        val dialog = dialog as? BottomSheetDialog
        val behavior = dialog?.behavior
        behavior?.apply {
            // Full screen height as the cap, together with skipped collapse and the expanded
            // state, opens the sheet fully. With dragging off, it cannot be swiped away.
            maxHeight = Resources.getSystem().displayMetrics.heightPixels
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
            isDraggable = false
        }

        val slideDown = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_top)
        // The popup slides in over 500 ms along this curve.
        slideDown.interpolator = PathInterpolator(.35f, .12f, .02f, .99f)
        slideDown.duration = 500L

        (binding.layoutPopup as LinearLayout).startAnimation(slideDown)

        // Runs while unlocked is still false, so the first text depends only on selectedIndex.
        updateTitle()
        (binding.toggleButtonGroup as TableRow).post {
            updateSelection(defaultIndex)
        }

        // Close and Done share action code 1, so both trigger the same handling. Upscale uses code
        // 0.
        AppUtils.bindClickAction(binding.btnUpscale as TextView, UpscaleDialogAction(this, 0))
        AppUtils.bindClickAction(binding.btnClose as FrameLayout, UpscaleDialogAction(this, 1))
        AppUtils.bindClickAction(binding.btnDone as TextView, UpscaleDialogAction(this, 1))

        val animLeftToRight = AnimationUtils.loadAnimation(requireContext(), R.anim.translate_left_2_1)
        val animRightToLeft = AnimationUtils.loadAnimation(requireContext(), R.anim.translate_right_1_2)

        // Each size button passes its own animation and the same index that updateSelection uses
        // for it: 0 for 1080p, 1 for 2k.
        AppUtils.bindClickAction(binding.btn1080p as AppCompatButton, UpscaleAnimationAction(this, animLeftToRight, 0))
        AppUtils.bindClickAction(binding.btn2k as AppCompatButton, UpscaleAnimationAction(this, animRightToLeft, 1))

        // Without a context, unlocked stays false and no billing values are observed.
        if (context == null) return

        // A signed-in user is unlocked straight away, and the return skips observing billing.
        if ((activity as? MainActivity)?.isSignedIn == true) {
            unlocked = true
            return
        }

        viewModel.endBillingConnection()

        // The combined pair's first and second values are the status and the pending purchase.
        // Observing with viewLifecycleOwner stops updates once the sheet's view is destroyed.
        AppUtils.combineLiveData(
            viewModel.statusLiveData,
            viewModel.pendingPurchaseLiveData
        ).observe(viewLifecycleOwner) {
            // Subscribed or lifetime purchase unlocks 2K.
            unlocked = it.first == true || it.second == true
            // Re-evaluated on every emission, so the text can change while the sheet is open.
            updateTitle()
        }

    }



}
