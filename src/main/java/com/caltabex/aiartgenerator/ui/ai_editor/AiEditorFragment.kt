/*
 * Runs the editor screen and serves as the hub for the callback classes. Views, LiveData
 * observers, dialogs and App Check listeners hand events to AiEditorActionCallback,
 * AiEditorActionLambda, AiEditorRenderCallback and EditorFailureListener, which call back into
 * this fragment's public fields and methods. A tool runs through selectTool and then applyTool,
 * which starts the progress timer and either fetches an App Check token or starts the request body
 * on a background dispatcher. Results come back through viewModel LiveData and are applied to
 * lastResultData and the undo history (history with historyIndex); historyList only holds the
 * footer's choices. Saving runs through requestStoragePermission, saveCurrentImage and the
 * saveImageSuccess observer.
 */
package com.caltabex.aiartgenerator.ui.ai_editor

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.FragmentAiEditorBinding
import app.binding.EditorOverlayBinding
import app.util2.AppUtils
import brarelor.callbacks.AiEditorActionCallback
import brarelor.callbacks.AiEditorRenderCallback
import brarelor.callbacks.BrushSeekBarListener
import brarelor.callbacks.EditorFailureListener
import com.caltabex.aiartgenerator.AiArtApplication
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.model.ResultEditorData
import com.caltabex.aiartgenerator.model.ReplaceImageData
import com.caltabex.aiartgenerator.model.bitmap
import com.caltabex.aiartgenerator.ui.ai_editor.replace.ReplacePromptFragment
import com.caltabex.aiartgenerator.ui.ai_editor.result_editor.ResultEditorAdapter
import com.caltabex.aiartgenerator.ui.custom.ai_editor.LayoutEditorView
import com.caltabex.aiartgenerator.ui.custom.ai_editor.compare_scale.LayoutCompare
import com.caltabex.aiartgenerator.ui.dialog.unlock_ai_editor.UnlockAiEditorDialog
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.utils.BrushMode
import com.caltabex.aiartgenerator.utils.EditorMode
import com.caltabex.aiartgenerator.utils.ExpandMode
import com.caltabex.aiartgenerator.utils.ReplaceFun
import com.caltabex.aiartgenerator.utils.ReplaceMode
import com.google.firebase.appcheck.FirebaseAppCheck
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The AI editor: the picked photo (IMAGE_PATH) on a canvas where the user paints a mask (brush or
 * lasso), or drags an expand frame, and runs AI fill, AI replace (with a prompt), AI expand or AI
 * upscale through [AiEditorViewModel]. Every applied result is kept in an undo history; several
 * results of one request are offered in the footer list. The tools are locked for users without a
 * subscription (unlock dialog).
 */
class AiEditorFragment : BaseFragment<FragmentAiEditorBinding>() {

    val viewModel: AiEditorViewModel by viewModels()

    /**
     * Set once in onCreate from the IMAGE_PATH argument; it stays empty when there are no
     * arguments or no such key.
     */
    var imagePath: String = ""

    /** The applied image state: the photo at first, then each accepted result. */
    var lastResultData: ResultEditorData? = null
    /**
     * Pre-fills the prompt card as PROMPT_VALUE and is sent only by requestReplace; fill and
     * expand send an empty prompt.
     */
    var prompt: String = ""
    /**
     * Null means no tool is open, and applyTool then does nothing. selectTool sets it; closeTool,
     * hideBottomEditorAnimated and AiEditorActionLambda mode 4 clear it.
     */
    var currentEditorMode: EditorMode? = null
    var replaceFunction: ReplaceFun = ReplaceFun.NONE
    /**
     * AiEditorActionCallback modes 15 and 16 and its default branch read this when a token
     * arrives. A null value makes the request method stop the progress and send nothing.
     */
    var pendingReplaceImage: ReplaceImageData? = null
    /**
     * Each token callback writes this just before calling the request method that reads it, so
     * every request uses the newest token.
     */
    var appCheckToken: String = ""

    /** Entries of the footer result list (previous state first, then the new results). */
    val historyList: MutableList<ResultEditorData> = ArrayList()
    var adapter: ResultEditorAdapter? = null

    /** Undo history of applied states; [historyIndex] is the one shown. */
    val history: MutableList<ResultEditorData> = ArrayList()
    /**
     * -1 means the history is empty, which keeps Save disabled. pushHistory and showHistory move
     * it.
     */
    var historyIndex = -1

    /**
     * True from the confirm dialog's save choice (mode 2) until mode 4 or a refused permission
     * clears it. AiEditorActionCallback mode 7 reads it to leave the screen after saving instead
     * of showing a toast.
     */
    var isDialogShowing = false
    /**
     * saveCurrentImage sets this before the save starts, and mode 7 clears it on the result. A
     * result that arrives while no save is running is therefore ignored.
     */
    var isSaving = false
    /**
     * Mode 7 sets this when a save returns a Uri; from then on, onBackClicked leaves without the
     * confirm dialog.
     */
    var pendingSave = false
    var confirmSaveDialog: Dialog? = null
    var unlockDialog: UnlockAiEditorDialog? = null
    /**
     * selectTool raises this when a locked tool is tapped, and mode 10 lowers it once it shows the
     * unlock dialog. So mode 10 shows the dialog for a billing update only while such a tap is
     * pending.
     */
    var shouldShowUnlockDialog = false

    /** Last (subscribed, lifetime) pair from billing; both false = tools locked. */
    private var purchaseState: Pair<Boolean, Boolean> = Pair(false, false)
    /**
     * Only one timer runs at a time: startProgressTimer cancels the old one before starting, and
     * stopProgressTimer and onDestroyView cancel and drop it.
     */
    private var progressTimer: CountDownTimer? = null

    /**
     * Registered in a field initializer, while the fragment is being constructed, which the
     * Activity Result API requires to happen before the fragment is created. A refusal clears
     * isDialogShowing, so a later save reports with a toast instead of leaving.
     */
    private val storagePermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) saveCurrentImage() else isDialogShowing = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            imagePath = it.getString("IMAGE_PATH") ?: ""
        }
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentAiEditorBinding {
        // Inflated without attaching, as generated bindings do; the fragment's container adds the
        // returned root later.
        val view = inflater.inflate(R.layout.fragment_ai_editor, container, false)
        // Looks up one required child and throws NullPointerException naming the missing id, so a
        // layout without one of these views fails at creation rather than later.
        fun <T : View> find(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val overlayRoot = find<ConstraintLayout>(R.id.editor_overlay_view)
        val editorOverlayView = EditorOverlayBinding(
            overlayRoot,
            find<TextView>(R.id.btn_keep_editing),
            find<TextView>(R.id.btn_leave_editor),
            2
        )
        // Arguments are positional, so their order has to match the FragmentAiEditorBinding
        // constructor. Swapping two views of the same type would still compile but wire the wrong
        // views.
        return FragmentAiEditorBinding(
            view as ConstraintLayout,
            find<LinearLayout>(R.id.btn_back),
            find<ImageView>(R.id.logo_image),
            find<ConstraintLayout>(R.id.layer_header),
            find<LinearLayout>(R.id.btn_undo),
            find<LinearLayout>(R.id.btn_redo),
            find<LinearLayout>(R.id.btn_save),
            find<TextView>(R.id.title_text),
            find<LinearLayout>(R.id.btn_ai_erase),
            find<LinearLayout>(R.id.btn_ai_replace),
            find<LinearLayout>(R.id.btn_ai_expand),
            find<ImageView>(R.id.ic_lock_erase),
            find<LinearLayout>(R.id.btn_ai_upscale),
            find<ImageView>(R.id.ic_lock_replace),
            find<LinearLayout>(R.id.btn_brush),
            find<LinearLayout>(R.id.btn_lasso),
            find<TextView>(R.id.progress_label),
            find<LinearLayout>(R.id.btn_apply),
            find<ImageView>(R.id.ic_lock_expand),
            find<LinearLayout>(R.id.btn_expand_manual),
            find<ImageView>(R.id.ic_lock_upscale),
            find<ImageView>(R.id.img_brush),
            find<ImageView>(R.id.img_lasso),
            find<LinearLayout>(R.id.btn_expand_zoom),
            find<ImageView>(R.id.img_apply),
            find<ConstraintLayout>(R.id.menu_layout),
            find<ConstraintLayout>(R.id.overlay_layout),
            find<ConstraintLayout>(R.id.preview_layout),
            find<ConstraintLayout>(R.id.guide_layout),
            find<ConstraintLayout>(R.id.mask_layout),
            find<LayoutEditorView>(R.id.editor_view),
            find<ImageView>(R.id.ic_back),
            find<ImageView>(R.id.ic_undo),
            find<ImageView>(R.id.ic_redo),
            find<View>(R.id.divider_top),
            find<View>(R.id.divider_bottom),
            find<ConstraintLayout>(R.id.brush_panel),
            find<TableRow>(R.id.row_table),
            find<ConstraintLayout>(R.id.expand_panel),
            find<ConstraintLayout>(R.id.progress_layout),
            find<LayoutCompare>(R.id.compare_layout),
            find<ConstraintLayout>(R.id.btn_cancel_progress),
            editorOverlayView,
            find<ConstraintLayout>(R.id.layer_footer),
            find<ConstraintLayout>(R.id.btn_done_results),
            find<ConstraintLayout>(R.id.btn_close_tool),
            find<RecyclerView>(R.id.result_list),
            find<AppCompatSeekBar>(R.id.seek_bar),
            find<TextView>(R.id.size_label),
            find<TextView>(R.id.opacity_label),
            find<TextView>(R.id.scale_label),
            find<TextView>(R.id.tool_title),
            find<TextView>(R.id.guide_text),
            find<TextView>(R.id.apply_text),
            find<TextView>(R.id.progress_title),
            find<AppCompatSeekBar>(R.id.brush_seek_bar)
        )
    }

    override fun setupViews() {
        hideBottomBar()
        val editorView = binding.editorView

        // Brush: size from the last session (REMOVE_SIZE), paint mode, plain brush strokes.
        val savedSize = activity?.getPreferences(android.content.Context.MODE_PRIVATE)?.getInt("REMOVE_SIZE", 15) ?: 15
        // The listener is attached before the saved size is set, so the assignment below also
        // reaches it whenever the value differs from the current progress.
        binding.brushSeekBar.setOnSeekBarChangeListener(BrushSeekBarListener(this, 0))
        // REMOVE_SIZE comes from the activity's own preferences and is 15 when unset or when there
        // is no activity. Example: 15 gives the label 16 and a brush size of (15 + 10) * 2 = 50.
        binding.brushSeekBar.progress = savedSize
        binding.opacityLabel.text = (savedSize + 1).toString()
        editorView.brushSize = (savedSize + 10).toFloat() * 2
        editorView.brushMode = BrushMode.ADD
        binding.logoImage.isSelected = true
        binding.seekBar.setOnSeekBarChangeListener(BrushSeekBarListener(this, 1))
        // Drawing and the expand frame start off; selectTool turns on the one its tool needs.
        editorView.setEnableDraw(false)
        editorView.enableExpand = false
        // Expand-frame events go to AiEditorActionCallback mode 0.
        editorView.onExpand = AiEditorActionCallback(this, 0)
        // Any finished stroke enables Apply again.
        editorView.setOnFinishDraw { updateApplyState() }

        val showAnimation = AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_in)
        val hideAnimation = AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_out)
        binding.logoImage.setOnClickListener { androidx.room.ThreeTargetAction(binding, 2, showAnimation, hideAnimation).invoke() }
        binding.btnBrush.setOnClickListener { setReplaceMode(ReplaceMode.BRUSH) }
        binding.btnLasso.setOnClickListener { setReplaceMode(ReplaceMode.OUTLINE) }
        binding.btnExpandManual.setOnClickListener { setExpandMode(ExpandMode.MANUAL) }
        binding.btnExpandZoom.setOnClickListener { setExpandMode(ExpandMode.ZOOM_OUT) }

        binding.btnAiErase.setOnClickListener { selectTool(EditorMode.AI_ERASE) }
        binding.btnAiReplace.setOnClickListener { selectTool(EditorMode.AI_REPLACE) }
        binding.btnAiExpand.setOnClickListener { selectTool(EditorMode.AI_EXPAND) }
        binding.btnAiUpscale.setOnClickListener { selectTool(EditorMode.AI_UPSCALE) }
        binding.btnApply.setOnClickListener { applyTool() }
        binding.btnCloseTool.setOnClickListener { closeTool() }
        binding.btnCancelProgress.setOnClickListener { cancelRequest() }
        binding.btnUndo.setOnClickListener { undo() }
        binding.btnRedo.setOnClickListener { redo() }
        // Mode 4 clears isDialogShowing first, so a save from this button ends in a toast rather
        // than leaving the screen.
        binding.btnSave.setOnClickListener { AiEditorActionCallback(this, 4).invoke(null); requestStoragePermission() }
        binding.btnBack.setOnClickListener { onBackClicked() }
        binding.btnDoneResults.setOnClickListener { acceptChosenResult() }
        binding.editorOverlayView.root.isVisible = false

        // The adapter works on historyList itself, so mode 5 and acceptChosenResult refresh it by
        // changing that list and calling notifyDataSetChanged.
        adapter = ResultEditorAdapter(historyList).also {
            it.onItemSelected = AiEditorActionCallback(this, 11)
        }
        binding.resultList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.resultList.adapter = adapter

        // errorResult carries a request's result list, or null when the request failed; mode 5
        // handles both cases.
        viewModel.errorResult.observe(viewLifecycleOwner, Observer { AiEditorActionCallback(this, 5).invoke(it) })
        // Only true is passed on, and mode 8 then stops the progress timer.
        viewModel.forbiddenResult.observe(viewLifecycleOwner, Observer { if (it == true) AiEditorActionCallback(this, 8).invoke(true) })
        viewModel.upscaleResult.observe(viewLifecycleOwner, Observer { onUpscaleResult(it) })
        // Each save result, a Uri or null on failure, reaches mode 7, which acts only while
        // isSaving is set.
        viewModel.saveImageSuccess.value.observe(viewLifecycleOwner, Observer { AiEditorActionCallback(this, 7).invoke(it) })

        (activity?.application as? AiArtApplication)?.let { application ->
            AppUtils.combineLiveData(
                application.billingLifecycle.acknowledgeResult,
                application.billingLifecycle.productDetailsLiveData
            ).observe(viewLifecycleOwner, Observer { pair ->
                purchaseState = Pair(pair.first == true, pair.second == true)
                // Null billing values count as false. Every update refreshes the lock icons and
                // lets mode 10 open the unlock dialog if a tap on a locked tool is pending.
                updateLocks()
                AiEditorActionCallback(this, 10).invoke(purchaseState)
            })
        }
        // Before billing answers, purchaseState is (false, false), so the tools show as locked
        // unless MainActivity reports a signed-in user.
        updateLocks()
        // With an empty history (index -1), undo, redo and save start disabled.
        updateUndoRedo()
        showGuide(R.string.editor_guide_pick_tool)

        lifecycleScope.launch { loadImageFromPathSuspend() }
    }

    override fun onDestroyView() {
        // The timer is stopped together with the view, so no tick writes to a destroyed binding.
        progressTimer?.cancel()
        progressTimer = null
        super.onDestroyView()
    }

    // ---------------------------------------------------------------- tools

    /** Tools are open to subscribers (either purchase) and to signed-in users. */
    private fun isUnlocked(): Boolean =
        purchaseState.first || purchaseState.second || (activity as? MainActivity)?.isSignedIn == true

    private fun updateLocks() {
        // isUnlocked is true when either purchase flag is set, or when the host is MainActivity
        // with isSignedIn true; any other host counts as signed out. Example: (false, true)
        // unlocks the tools, while (false, false) needs sign-in.
        val locked = !isUnlocked()
        listOf(binding.icLockErase, binding.icLockReplace, binding.icLockExpand, binding.icLockUpscale)
            .forEach { it.isVisible = locked }
    }

    private fun selectTool(mode: EditorMode) {
        // A tap on a locked tool only arms the unlock dialog and shows it through mode 10; no tool
        // opens.
        if (!isUnlocked()) {
            shouldShowUnlockDialog = true
            AiEditorActionCallback(this, 10).invoke(purchaseState)
            return
        }
        // With no loaded image state there is nothing to edit, so the tap is ignored.
        if (lastResultData == null) return
        currentEditorMode = mode
        val editorView = binding.editorView
        // The upscale compare (if shown) gives way to the canvas.
        binding.maskLayout.isVisible = false
        // Any mask left from an earlier tool is cleared before the new tool starts.
        editorView.clearMaskDrawing()
        binding.menuLayout.isVisible = false
        // Upscale has no option row; every other tool shows rowTable.
        binding.rowTable.isVisible = mode != EditorMode.AI_UPSCALE
        binding.btnCloseTool.isVisible = true
        binding.btnApply.isVisible = true
        when (mode) {
            EditorMode.AI_ERASE, EditorMode.AI_REPLACE -> {
                binding.brushPanel.isVisible = true
                binding.expandPanel.isVisible = false
                binding.toolTitle.setText(if (mode == EditorMode.AI_ERASE) R.string.editor_tool_fill else R.string.editor_tool_replace)
                binding.applyText.setText(if (mode == EditorMode.AI_ERASE) R.string.editor_apply else R.string.editor_generate)
                editorView.enableExpand = false
                editorView.setEnableDraw(true)
                // Fill and replace always start with the brush, not the lasso.
                setReplaceMode(ReplaceMode.BRUSH)
                showGuide(R.string.editor_guide_brush)
            }
            EditorMode.AI_EXPAND -> {
                binding.brushPanel.isVisible = false
                binding.expandPanel.isVisible = true
                binding.applyText.setText(R.string.editor_generate)
                editorView.setEnableDraw(false)
                editorView.enableExpand = true
                // Starting in MANUAL also resets the frame and the zoom slider, through
                // setExpandMode.
                setExpandMode(ExpandMode.MANUAL)
                showGuide(R.string.editor_guide_expand)
            }
            // Upscale leaves the brush and expand panels as they were and needs no mask or frame;
            // Apply starts it directly.
            EditorMode.AI_UPSCALE -> {
                binding.applyText.setText(R.string.editor_apply)
                editorView.setEnableDraw(false)
                editorView.enableExpand = false
                showGuide(R.string.editor_guide_upscale)
            }
        }
    }

    private fun closeTool() {
        val editorView = binding.editorView
        if (currentEditorMode == EditorMode.AI_EXPAND) {
            // Only expand has a frame to discard; mode 1 puts the zoom slider back to 0 along with
            // it.
            editorView.resetExpandRect()
            AiEditorActionCallback(this, 1).invoke(true)
        }
        editorView.clearMaskDrawing()
        editorView.setEnableDraw(false)
        editorView.enableExpand = false
        binding.btnApply.isVisible = false
        binding.btnCloseTool.isVisible = false
        // Mode 12 hides rowTable and restores the menu when that animation ends, or shows the menu
        // at once if the row is already hidden.
        AiEditorActionCallback(this, 12).invoke(null)
        currentEditorMode = null
        showGuide(R.string.editor_guide_pick_tool)
    }

    private fun setReplaceMode(mode: ReplaceMode) {
        binding.editorView.replaceMode = mode
        binding.btnBrush.isSelected = mode == ReplaceMode.BRUSH
        binding.btnLasso.isSelected = mode == ReplaceMode.OUTLINE
    }

    private fun setExpandMode(mode: ExpandMode) {
        val editorView = binding.editorView
        editorView.expandMode = mode
        // Any mode switch drops the current frame, and the slider works only for ZOOM_OUT.
        editorView.resetExpandRect()
        AiEditorActionCallback(this, 1).invoke(true)
        binding.btnExpandManual.isSelected = mode == ExpandMode.MANUAL
        binding.btnExpandZoom.isSelected = mode == ExpandMode.ZOOM_OUT
        binding.seekBar.isEnabled = mode == ExpandMode.ZOOM_OUT
    }

    private fun updateApplyState() {
        binding.btnApply.isEnabled = true
    }

    private fun showGuide(text: Int) {
        binding.guideText.setText(text)
        binding.guideLayout.isVisible = true
    }

    /** Runs the selected tool on the current mask / frame. */
    private fun applyTool() {
        val editorView = binding.editorView
        // Cleared before each request so that checks of isCancelled, such as in
        // ExpandHostCallback, don't drop the new request's answers after an earlier cancel.
        viewModel.isCancelled = false
        when (currentEditorMode) {
            EditorMode.AI_ERASE -> {
                // An empty mask only shows a toast; no progress starts.
                if (!editorView.hasEraseRect()) {
                    Toast.makeText(requireContext(), R.string.editor_nothing_to_apply, Toast.LENGTH_SHORT).show()
                    return
                }
                replaceFunction = ReplaceFun.ERASE
                startProgressTimer()
                // The body runs on the Default dispatcher, off the main thread, with the progress
                // already showing.
                lifecycleScope.launch(Dispatchers.Default) { onHandleEraseBody() }
            }
            EditorMode.AI_REPLACE -> {
                if (!editorView.canReplace()) {
                    Toast.makeText(requireContext(), R.string.editor_nothing_to_apply, Toast.LENGTH_SHORT).show()
                    return
                }
                // Replace waits for a prompt, so no progress starts here.
                openReplacePrompt()
            }
            EditorMode.AI_EXPAND -> {
                if (!editorView.isExpandAreaValid()) {
                    Toast.makeText(requireContext(), R.string.editor_guide_expand, Toast.LENGTH_SHORT).show()
                    return
                }
                startProgressTimer()
                lifecycleScope.launch(Dispatchers.Default) { onHandleExpandBody() }
            }
            EditorMode.AI_UPSCALE -> {
                val data = lastResultData ?: return
                // bitmap() prefers the full-size bytes and falls back to the working image; if
                // neither decodes, nothing happens. The crop covers the whole bitmap, so 2048x1536
                // gives RectF(0, 0, 2048, 1536).
                val bitmap = data.bitmap() ?: return
                val cropRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                startProgressTimer()
                // false allows a cached token that is still valid. On success,
                // AiEditorRenderCallback mode 0 stores the token and upscales; on failure,
                // EditorFailureListener stops the progress and shows an error.
                FirebaseAppCheck.getInstance().getAppCheckToken(false)
                    .addOnSuccessListener { AiEditorRenderCallback(this, bitmap, cropRect, 0).invoke(it) }
                    .addOnFailureListener(EditorFailureListener(this, 4))
            }
            null -> {}
        }
    }

    /** Opens the prompt card; its answer comes back through [PromptChangedListener]. */
    private fun openReplacePrompt() {
        val promptFragment = ReplacePromptFragment()
        // The card opens with the last prompt already filled in.
        promptFragment.arguments = Bundle().also { it.putString("PROMPT_VALUE", prompt) }
        promptFragment.aiEditor = PromptChangedListener(this)
        // The card is added over the editor in editor_prompt_container, on the child manager's
        // back stack.
        childFragmentManager.beginTransaction()
            .add(R.id.editor_prompt_container, promptFragment)
            .addToBackStack(null)
            .commit()
    }

    /** AI fill: called with the App Check token (AiEditorActionCallback 15). */
    fun requestErase(data: ReplaceImageData?) {
        // applyTool may already have started the progress, so an invalid request has to stop it
        // here.
        if (data == null || !data.isValid()) {
            stopProgressTimer()
            return
        }
        viewModel.isCancelled = false
        // The fourth argument is true only in requestExpand, and only requestReplace sends the
        // prompt as the last argument.
        viewModel.requestImageGeneration(data, appCheckToken, getAnalyticsParams(), false, 0, "")
    }

    /** AI expand: called with the App Check token (AiEditorActionCallback 16). */
    fun requestExpand(data: ReplaceImageData?) {
        if (data == null || !data.isValidForExpand()) {
            stopProgressTimer()
            return
        }
        viewModel.isCancelled = false
        viewModel.requestImageGeneration(data, appCheckToken, getAnalyticsParams(), true, 0, "")
    }

    /** AI replace: called with the App Check token (AiEditorActionCallback 17). */
    fun requestReplace(data: ReplaceImageData?) {
        if (data == null || !data.isValid()) {
            stopProgressTimer()
            return
        }
        viewModel.isCancelled = false
        viewModel.requestImageGeneration(data, appCheckToken, getAnalyticsParams(), false, 0, prompt)
    }

    /** AI upscale of [bitmap] (the full image; [cropRect] is its area). */
    fun upscaleImage(bitmap: Bitmap, cropRect: RectF) {
        viewModel.isCancelled = false
        // The current state's frame goes with the upscale; it is null only when no state is
        // loaded.
        viewModel.requestUpscale(bitmap, cropRect, lastResultData?.rectExpand, appCheckToken, getAnalyticsParams())
    }

    private fun onUpscaleResult(data: ResultEditorData?) {
        // Mode 6 with null only stops the progress, and the toast reports the failure.
        if (data == null) {
            AiEditorActionCallback(this, 6).invoke(null)
            Toast.makeText(requireContext(), R.string.editor_error, Toast.LENGTH_SHORT).show()
            return
        }
        AiEditorActionCallback(this, 6).invoke(data)
        // Mode 6 has already shown the result and filled the comparison. A copy then becomes the
        // applied state and an undo step, and closeTool returns to the menu while maskLayout keeps
        // the comparison on screen.
        lastResultData = data.copy()
        pushHistory(lastResultData)
        closeTool()
    }

    private fun cancelRequest() {
        // The flag is raised before the call is cancelled, so answers already on their way see it.
        // currentCall may be null, and the progress stops either way.
        viewModel.isCancelled = true
        viewModel.currentCall?.cancel()
        stopProgressTimer()
    }

    // ---------------------------------------------------------------- results and history

    /** Applies the result picked in the footer list and returns to the tool menu. */
    private fun acceptChosenResult() {
        // editorView.resultEditorData is the footer entry last shown through mode 11, or the first
        // result that mode 5 put there; null does nothing.
        val chosen = binding.editorView.resultEditorData ?: return
        val data = chosen.copy()
        // Stored deselected, so it doesn't show as selected if it heads a later result list.
        data.isSelected = false
        lastResultData = data
        pushHistory(data)
        // Undoes mode 5's footer state: the list is emptied, and the header, overlays and preview
        // are shown again.
        historyList.clear()
        adapter?.notifyDataSetChanged()
        binding.layerFooter.isVisible = false
        binding.layerHeader.isVisible = true
        binding.overlayLayout.isVisible = true
        binding.previewLayout.isVisible = true
        closeTool()
    }

    fun pushHistory(data: ResultEditorData?) {
        if (data == null) return
        // Drops every redo state past the current one. Example: at size 5 and index 2, entries 4
        // and 3 are removed, and the add then leaves size 4 at index 3.
        while (history.size > historyIndex + 1) history.removeAt(history.size - 1)
        // A copy is stored, so later field changes on lastResultData don't reach the saved step.
        history.add(data.copy())
        historyIndex = history.size - 1
        updateUndoRedo()
    }

    private fun showHistory(index: Int) {
        historyIndex = index
        // The applied state is a copy, so edits to it leave the history entry intact.
        val data = history[index].copy()
        lastResultData = data
        binding.editorView.clearMaskDrawing()
        binding.editorView.setEditorData(data)
        // Any upscale comparison gives way to the restored state.
        binding.maskLayout.isVisible = false
        updateUndoRedo()
    }

    private fun undo() {
        if (historyIndex > 0) showHistory(historyIndex - 1)
    }

    private fun redo() {
        if (historyIndex < history.size - 1) showHistory(historyIndex + 1)
    }

    private fun updateUndoRedo() {
        // Example: a single entry at index 0 leaves undo and redo off but save on.
        binding.btnUndo.isEnabled = historyIndex > 0
        binding.btnRedo.isEnabled = historyIndex < history.size - 1
        binding.btnSave.isEnabled = historyIndex >= 0
    }

    // ---------------------------------------------------------------- progress

    fun startProgressTimer() {
        // Runs on the UI thread so it can be called from any thread; nothing happens without an
        // activity.
        activity?.runOnUiThread {
            binding.progressLayout.isVisible = true
            binding.progressTitle.setText(R.string.editor_processing)
            progressTimer?.cancel()
            // With Long.MAX_VALUE as its length, the timer runs until stopProgressTimer or
            // onDestroyView cancels it. Each one-second tick appends the next seconds count to the
            // title.
            progressTimer = object : CountDownTimer(Long.MAX_VALUE, 1000L) {
                var seconds = 0
                override fun onTick(millisUntilFinished: Long) {
                    binding.progressTitle.text = "${getString(R.string.editor_processing)} ${seconds++}s"
                }

                override fun onFinish() {}
            }.start()
        }
    }

    fun stopProgressTimer() {
        progressTimer?.cancel()
        progressTimer = null
        // The view check lets a late result or failure stop the timer after the view is gone
        // without reaching the binding.
        if (view != null) binding.progressLayout.isVisible = false
    }

    fun hideExpandPanel() {
        binding.editorView.enableExpand = false
        binding.expandPanel.isVisible = false
    }

    fun hideBottomEditorAnimated() {
        binding.rowTable.isVisible = false
        binding.btnApply.isVisible = false
        binding.btnCloseTool.isVisible = false
        binding.editorView.setEnableDraw(false)
        // While the footer offers results, the menu stays hidden; acceptChosenResult shows it
        // again through closeTool.
        binding.menuLayout.isVisible = !binding.layerFooter.isVisible
        currentEditorMode = null
    }

    // ---------------------------------------------------------------- save and leave

    fun requestStoragePermission() {
        val context = requireContext()
        // From Android 10 (Q) on, no permission is asked. Below it, the save needs
        // WRITE_EXTERNAL_STORAGE and asks for it through the launcher when missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            saveCurrentImage()
        } else {
            storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    private fun saveCurrentImage() {
        // A footer choice currently shown is saved ahead of the applied state, and full-size bytes
        // ahead of the working image; bytes can be null when neither exists.
        val data = binding.editorView.resultEditorData ?: lastResultData
        val bytes = data?.byteArrayFull ?: data?.cacheResult
        // Set before the save starts, so mode 7 accepts the result it posts.
        isSaving = true
        // The application context keeps the save from holding the activity.
        val context = requireContext().applicationContext
        lifecycleScope.launch { SaveImageAction(context, viewModel, bytes).invoke() }
    }

    private fun onBackClicked() {
        // Something was applied and not saved yet: ask first.
        if (historyIndex > 0 && !pendingSave) {
            // Asked only when the shown state is past the first history entry and no save has
            // returned a Uri. Save leaves after saving (mode 2), discard leaves at once (mode 3),
            // and cancel only clears isDialogShowing (mode 4).
            confirmSaveDialog = AlertDialog.Builder(requireContext())
                .setTitle(R.string.editor_save_title)
                .setMessage(R.string.editor_save_message)
                .setPositiveButton(R.string.editor_save_leave) { _, _ -> AiEditorActionCallback(this, 2).invoke(null) }
                .setNegativeButton(R.string.editor_discard) { _, _ -> AiEditorActionCallback(this, 3).invoke(null) }
                .setNeutralButton(R.string.editor_cancel) { _, _ -> AiEditorActionCallback(this, 4).invoke(null) }
                .show()
        } else {
            popToParentFragment()
        }
    }

    /** Leaves the editor: pops the host (AiEditorParentFragment) off the activity's back stack. */
    fun popToParentFragment() {
        // Without a parent fragment, this fragment pops itself; the isAdded check makes a late
        // call do nothing.
        val host = parentFragment ?: this
        if (host.isAdded) host.parentFragmentManager.popBackStack()
    }
}
