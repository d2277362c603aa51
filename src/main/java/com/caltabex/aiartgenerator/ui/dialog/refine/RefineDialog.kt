/*
 * Shows a bottom sheet for refining an image with a text prompt and a strength slider. The
 * presenter and result callback come in through the constructor, and the prompt field holds the
 * text read when Process is tapped. onCreate sets the sheet style and the activity's soft-input
 * mode. onCreateView binds every required view or throws with the missing id. onViewCreated opens
 * the sheet fully expanded and fixed, animates the popup, and wires the buttons for processing,
 * applying, switching between the original and refined images, clearing, pasting and hiding the
 * keyboard. It also keeps the strength label and keyboard row in sync.
 */
package com.caltabex.aiartgenerator.ui.dialog.refine

import android.content.ClipboardManager
import android.content.res.Resources
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.PathInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.custom.zoom_layout.ZoomLayout
import app.util2.AppUtils.bindAction
import app.util.observeKeyboard
import app.binding.RefineDialogBinding
import presenters.RefinePresenterImpl
import app.advanced.AdvancedDeferredTask
import app.ui.lifecycle.KeyboardStateCallback
import app.ui.refine.RefineDialogCallback
import kotlin.math.round

/**
 * Every parameter has a default, so there is also a no-argument constructor; when the fragment
 * manager recreates the fragment through it, presenter and resultStore are null.
 */
class RefineDialog(presenter: RefinePresenterImpl? = null,
                   resultStore: ((Any?) -> Unit)? = null
):BottomSheetDialogFragment(){

    val presenter: RefinePresenterImpl? = presenter
    val resultStore: ((Any?) -> Unit)? = resultStore
    lateinit var binding: RefineDialogBinding
    /**
     * Empty until Process is tapped; it is then overwritten with the current input text before the
     * request is created.
     */
    var prompt: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must be called here, before the dialog is created, for the bottom sheet style
        // to take effect.
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.BottomSheetDialogStyle
        )
        // Changes the host activity's window, not the sheet's: with adjust-pan the content is
        // shifted up for the keyboard instead of being resized.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The dialog already exists when onCreateView runs, and the title feature has to be
        // requested before content is set on it.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false)
        val view = inflater.inflate(R.layout.dialog_refine, container, false)
        // Binds the views; a missing required one is reported by its id
        var missingId = R.id.btn_apply
        run {
            val btnApply = ViewBindings.findChildViewById<TextView>(view, R.id.btn_apply) ?: return@run
            missingId = R.id.btn_clear
            val btnClear = ViewBindings.findChildViewById<TextView>(view, R.id.btn_clear) ?: return@run
            missingId = R.id.btn_close
            val btnClose = ViewBindings.findChildViewById<FrameLayout>(view, R.id.btn_close) ?: return@run
            missingId = R.id.btn_disable_keyboard
            val btnDisableKeyboard = ViewBindings.findChildViewById<ImageView>(view, R.id.btn_disable_keyboard) ?: return@run
            missingId = R.id.btn_discard
            val btnDiscard = ViewBindings.findChildViewById<TextView>(view, R.id.btn_discard) ?: return@run
            missingId = R.id.btn_original
            val btnOriginal = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btn_original) ?: return@run
            missingId = R.id.btn_parse
            val btnParse = ViewBindings.findChildViewById<TextView>(view, R.id.btn_parse) ?: return@run
            missingId = R.id.btn_process
            val btnProcess = ViewBindings.findChildViewById<TextView>(view, R.id.btn_process) ?: return@run
            missingId = R.id.btn_refined
            val btnRefined = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btn_refined) ?: return@run
            missingId = R.id.edt_text_input
            val inputText = ViewBindings.findChildViewById<EditText>(view, R.id.edt_text_input) ?: return@run
            missingId = R.id.frame_content
            // frame_content, layout_image_result, toggle_button_group and tv_title are required to
            // exist but are not stored in the binding.
            ViewBindings.findChildViewById<FrameLayout>(view, R.id.frame_content) ?: return@run
            missingId = R.id.img_original
            val imgOriginal = ViewBindings.findChildViewById<ImageView>(view, R.id.img_original) ?: return@run
            missingId = R.id.img_result
            val imgResult = ViewBindings.findChildViewById<ImageView>(view, R.id.img_result) ?: return@run
            missingId = R.id.layout_button_apply
            val layoutButtonApply = ViewBindings.findChildViewById<TableRow>(view, R.id.layout_button_apply) ?: return@run
            missingId = R.id.layout_image_result
            ViewBindings.findChildViewById<ZoomLayout>(view, R.id.layout_image_result) ?: return@run
            missingId = R.id.layout_keyboard
            val layoutKeyboard = ViewBindings.findChildViewById<TableRow>(view, R.id.layout_keyboard) ?: return@run
            missingId = R.id.layout_popup
            val layoutPopup = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_popup) ?: return@run
            missingId = R.id.layout_result
            val layoutResult = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.layout_result) ?: return@run
            missingId = R.id.layout_strength
            val layoutStrength = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_strength) ?: return@run
            missingId = R.id.seekbar_prompt
            val seekbarPrompt = ViewBindings.findChildViewById<AppCompatSeekBar>(view, R.id.seekbar_prompt) ?: return@run
            missingId = R.id.toggle_button_group
            ViewBindings.findChildViewById<TableRow>(view, R.id.toggle_button_group) ?: return@run
            missingId = R.id.tv_strength_value
            val tvStrengthValue = ViewBindings.findChildViewById<TextView>(view, R.id.tv_strength_value) ?: return@run
            missingId = R.id.tv_title
            ViewBindings.findChildViewById<TextView>(view, R.id.tv_title) ?: return@run
            // The root must be a ConstraintLayout or this cast throws ClassCastException.
            binding = RefineDialogBinding(
                view as ConstraintLayout,
                btnApply,
                btnClear,
                btnClose,
                btnDisableKeyboard,
                btnDiscard,
                btnOriginal,
                btnParse,
                btnProcess,
                btnRefined,
                inputText,
                imgOriginal,
                imgResult,
                layoutButtonApply,
                layoutKeyboard,
                layoutPopup,
                layoutResult,
                layoutStrength,
                seekbarPrompt,
                tvStrengthValue
            )
            return binding.root
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // behavior is null if the dialog is not a BottomSheetDialog, and in that case every
        // setting below is skipped.
        val behavior = (dialog as? BottomSheetDialog)?.behavior
        // The cap is the full display height in pixels taken from system resources, not the
        // window's height.
        behavior?.maxHeight = Resources.getSystem().displayMetrics.heightPixels
        // Skipping the collapsed state, starting expanded and turning off dragging together keep
        // the sheet fully open; it cannot be pulled down to a smaller state.
        behavior?.skipCollapsed = true
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        behavior?.isDraggable = false
        val animPopup = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_top)
        // A cubic curve with control points (0.35, 0.12) and (0.02, 0.99) that starts slowly,
        // speeds up and settles near the end; the slide lasts 500 ms.
        animPopup.interpolator = PathInterpolator(0.35f,0.12f,0.02f,0.99f)
        animPopup.duration = 500
        binding.layoutPopup.startAnimation(animPopup)
        // On Done the field loses focus; returning false lets the default Done handling run as
        // well.
        binding.inputText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                binding.inputText.clearFocus()
            }
            false
        }
        binding.inputText.apply {
            // Shows the slider's starting value as one decimal: for progress 83, 83 × 0.01 × 10 =
            // 8.3, which rounds to 8 and divides to 0.8; for progress 47 it gives 4.7, rounded to
            // 5, so 0.5.
            val mProgress = round(binding.seekbarPrompt.progress* 0.01f * 10) / 10f
            val dec = mProgress.toString() // in ra 0.8
            binding.tvStrengthValue.text = dec
            imeOptions = EditorInfo.IME_ACTION_DONE
            // Reports plain text without the multi-line flag to the keyboard, so it offers the
            // Done action set above; setRawInputType leaves the view's own key handling unchanged.
            setRawInputType(InputType.TYPE_CLASS_TEXT)
        }


        binding.btnProcess.bindAction {
            // Stores the text and sends the refine request (the presenter reads prompt and
            // strength from the binding).
            prompt = binding.inputText.text.toString()
            AdvancedDeferredTask(8, this, binding).invoke()
        }
        binding.btnClose.bindAction {
            dismiss()
        }
        binding.btnApply.bindAction {
            // Hands the refined result to the preview (resultStore) and closes.
            RefineDialogCallback(this, 1).invoke()
        }
        // Discard only dismisses, just like the close button; nothing is handed to resultStore.
        binding.btnDiscard.bindAction {
            dismiss()
        }
        // Original and Refined switch which of the two image views is visible; exactly one is
        // shown after either tap.
        binding.btnOriginal.bindAction {
            binding.imgOriginal.isVisible = true
            binding.imgResult.isVisible = false
        }
        binding.btnRefined.bindAction {
            binding.imgOriginal.isVisible = false
            binding.imgResult.isVisible = true
        }
        binding.btnClear.bindAction {
            binding.inputText.apply {
                clearFocus()
                // Focus is cleared before the text is set to null, which empties the field.
                text = null
            }
        }
        binding.btnDisableKeyboard.bindAction {
            binding.inputText.clearFocus()
            // The safe call skips hiding when the input service is unavailable; flags 0 hides the
            // keyboard with no special conditions.
            requireContext().getSystemService(InputMethodManager::class.java)
                ?.hideSoftInputFromWindow(binding.inputText.windowToken, 0)
        }
        binding.btnParse.bindAction {
            // Only the first clipboard item is used. coerceToText turns non-text items such as
            // URIs into text, and the result replaces the whole field rather than being inserted
            // at the cursor. With no clip or no items, the field is left unchanged.
            val clip = requireContext().getSystemService(ClipboardManager::class.java)?.primaryClip
            if (clip != null && clip.itemCount > 0) {
                binding.inputText.setText(clip.getItemAt(0).coerceToText(requireContext()))
            }
        }

        binding.seekbarPrompt.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Uses the same one-decimal rounding as the starting label, for example progress
                // 26 gives 2.6, which rounds to 3 and becomes 0.3. fromUser is not checked, so
                // changes made in code update the label too.
                val mProgress = round(progress.toFloat() * 0.01f * 10) / 10f
                val dec = mProgress.toString() // in ra 0.8
                binding.tvStrengthValue.text = "$dec"

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // While the keyboard is up the keyboard row and its hide button show. The observer is tied to the view's lifecycle.
        requireActivity().observeKeyboard(viewLifecycleOwner, KeyboardStateCallback {
            binding.layoutKeyboard.isVisible = it
            binding.btnDisableKeyboard.isVisible = it
        })
    }
}
