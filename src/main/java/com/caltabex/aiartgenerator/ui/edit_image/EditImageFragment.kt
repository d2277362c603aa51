/*
 * The editor screen turns a cached preview bitmap into an undoable editing session.
 * LayoutEditorView collects either a brush mask or an expand frame. A submit method fetches an App
 * Check token and hands the crop and mask to EditImageViewModel, whose LiveData then drives the
 * screen. Results come back through expandState: a single result is applied, while several are
 * offered in the result list until Done. The progress timer runs from submit until a result or
 * error, and the DataCache entry read in onCreate stays until onDestroy removes it.
 */
package com.caltabex.aiartgenerator.ui.edit_image

import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.FragmentEditImageBinding
import app.binding.EditorOverlayBinding
import app.binding.ThemeItemBinding
import app.subscription.ActivityHelper
import app.ui.editimage.EditImageAction
import app.ui.editimage.EditImageCallback
import app.ui.editimage.EditImageTask
import app.ui.editimage.SliderSeekListener
import app.util2.AppUtils
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.model.DataCache
import com.caltabex.aiartgenerator.model.ResultEditorData
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ReplaceImageData
import com.caltabex.aiartgenerator.model.ResultData
import com.caltabex.aiartgenerator.ui.ai_editor.result_editor.ResultEditorAdapter
import com.caltabex.aiartgenerator.ui.custom.ai_editor.LayoutEditorView
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.caltabex.aiartgenerator.utils.BrushMode
import com.caltabex.aiartgenerator.utils.EditType
import com.caltabex.aiartgenerator.utils.ExpandMode
import com.caltabex.aiartgenerator.utils.ReplaceFun
import com.google.firebase.appcheck.FirebaseAppCheck

/**
 * Edit image, opened from the result preview (bitmap in DataCache under "EditImageFragment",
 * RESULT_DATA in the arguments): remove (brush the area, then erase it or replace it with a
 * prompt) and expand (drag an edge or the percentage slider), with undo/redo; Apply hands the
 * edited image back to the preview ([stateStore]).
 */
class EditImageFragment : BaseFragment<FragmentEditImageBinding>() {

    /**
     * Scoped to this fragment, so its LiveData and isCancelled flag survive view recreation but
     * not leaving the screen.
     */
    val mViewModel: EditImageViewModel by viewModels()

    /** The preview screen that opened this one; Apply sends the result back to it. */
    var stateStore: PreviewDiscoverFragment? = null
    /**
     * Read from the arguments in onCreate. Only its modelName is used here, copied into every
     * GenerateData.
     */
    var resultData: ResultData? = null

    /**
     * The first state, built by loadSourceImage and marked original.
     */
    var editorData: ResultEditorData? = null
    /**
     * The crop and mask of the latest request, taken from the editor just before the token is
     * fetched.
     */
    var replaceImageData: ReplaceImageData? = null
    /**
     * Set to ERASE or REPLACE by the matching submit. Expand leaves it unchanged.
     */
    var replaceFunction: ReplaceFun = ReplaceFun.NONE
    /** The tool in use; changed through setEditType. */
    val editType: EditType
        get() = currentEditType
    /**
     * Starts as ZOOM, which restoreEditMode also uses for the state where no tool is active.
     */
    private var currentEditType: EditType = EditType.ZOOM

    /** Applied states (undo/redo); while several results are offered it holds them instead. */
    val history: MutableList<ResultEditorData> = ArrayList()
    /**
     * Position of the current state in history. It is -1 while history is empty, so undo and redo
     * both stay disabled.
     */
    var historyIndex = -1
    var adapter: ResultEditorAdapter? = null

    /** App Check token of the request being sent. */
    var sessionId: String = ""

    /**
     * Kept from onCreate so that a recreated view can load it again. A null value leaves the
     * editor empty.
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * Counts seconds while a request runs. Starting a new one cancels the previous one first.
     */
    private var progressTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            resultData = AppUtils.getSerializableCompat(it, "RESULT_DATA", ResultData::class.java)
        }
        // The cache entry is left in place here and removed in onDestroy, so it outlives view
        // recreation.
        sourceBitmap = DataCache.getInstance()["EditImageFragment"]
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentEditImageBinding {
        val view = inflater.inflate(R.layout.fragment_edit_image, container, false)
        // Fails fast with the resource name when the layout lacks a required view.
        fun <T : View> find(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val editorOverlayView = EditorOverlayBinding(
            find<View>(R.id.editor_overlay_view),
            find<TextView>(R.id.btn_keep_editing),
            find<TextView>(R.id.btn_leave_editor),
            2
        )
        // Views are passed by position and many share a type, so a swapped pair still compiles but
        // wires the wrong view. Keep this order in step with the FragmentEditImageBinding
        // constructor.
        return FragmentEditImageBinding(
            view as RelativeLayout,
            find<ImageView>(R.id.icon_start),
            find<ConstraintLayout>(R.id.layer_header),
            find<LinearLayout>(R.id.btn_close),
            find<LinearLayout>(R.id.btn_undo),
            find<LinearLayout>(R.id.btn_redo),
            find<TextView>(R.id.title_text),
            find<TextView>(R.id.progress_title),
            find<LinearLayout>(R.id.btn_apply),
            find<LinearLayout>(R.id.btn_tool_remove),
            find<FrameLayout>(R.id.panel_a),
            find<ImageView>(R.id.ic_undo),
            find<LinearLayout>(R.id.btn_tool_expand),
            find<ImageView>(R.id.ic_redo),
            find<LinearLayout>(R.id.btn_tool_replace),
            find<FrameLayout>(R.id.panel_b),
            find<LinearLayout>(R.id.btn_expand_manual),
            find<ImageView>(R.id.ic_close),
            find<ImageView>(R.id.ic_apply),
            find<ImageView>(R.id.ic_remove),
            find<ImageView>(R.id.ic_expand),
            find<ImageView>(R.id.ic_replace),
            find<FrameLayout>(R.id.layout_progress),
            find<ConstraintLayout>(R.id.constraint_two),
            find<ConstraintLayout>(R.id.layout_bottom_tool),
            find<ImageView>(R.id.img_commit_mask),
            find<ImageView>(R.id.img_clear_mask),
            find<ImageView>(R.id.img_expand_zoom),
            find<LayoutEditorView>(R.id.editor_layout),
            find<View>(R.id.divider_top),
            find<View>(R.id.divider_bottom),
            find<ConstraintLayout>(R.id.layout_bottom_expand),
            find<ConstraintLayout>(R.id.tab_layout),
            find<ConstraintLayout>(R.id.btn_done_results),
            find<LinearLayout>(R.id.btn_expand_zoom),
            find<ConstraintLayout>(R.id.constraint_seven),
            find<ConstraintLayout>(R.id.btn_cancel_progress),
            find<FrameLayout>(R.id.layout_replace_prompt),
            editorOverlayView,
            ThemeItemBinding.bind(find<View>(R.id.tab_holder)),
            find<ConstraintLayout>(R.id.btn_commit_mask),
            find<ConstraintLayout>(R.id.btn_clear_mask),
            find<RecyclerView>(R.id.result_list),
            find<AppCompatSeekBar>(R.id.seek_bar),
            find<TextView>(R.id.label_one),
            find<TextView>(R.id.label_two),
            find<TextView>(R.id.tool_title),
            find<TextView>(R.id.guide_text),
            find<TextView>(R.id.apply_text),
            find<TextView>(R.id.progress_label),
            find<AppCompatSeekBar>(R.id.brush_seek_bar)
        )
    }

    override fun setupViews() {
        hideBottomBar()
        val editorLayout = binding.editorLayout

        // Brush size is stored as raw slider progress, defaulting to 15. The label shows progress
        // + 1 and the stroke width is (progress + 10) × 2, so 15 shows 16 and draws 50.
        val savedSize = activity?.getPreferences(android.content.Context.MODE_PRIVATE)?.getInt("REMOVE_SIZE", 15) ?: 15
        // The listener is attached before progress is set, so setting progress may already run
        // SliderSeekListener mode 1 when the value changes.
        binding.brushSeekBar.setOnSeekBarChangeListener(SliderSeekListener(this, 1))
        binding.brushSeekBar.progress = savedSize
        binding.labelOne.text = (savedSize + 1).toString()
        editorLayout.brushSize = ((savedSize + 10) * 2).toFloat()
        editorLayout.brushMode = BrushMode.ADD
        binding.iconStart.isSelected = true
        binding.seekBar.setOnSeekBarChangeListener(SliderSeekListener(this, 0))
        // Nothing can be drawn or expanded until a tool is chosen through setEditType.
        editorLayout.setEnableDraw(false)
        editorLayout.enableExpand = false
        editorLayout.onExpand = EditImageCallback(this, 4)

        // The fade animations are loaded once and handed to the start icon's click action.
        val showAnimation = AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_in)
        val hideAnimation = AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_out)
        binding.iconStart.setOnClickListener { androidx.room.ThreeTargetAction(binding, 3, showAnimation, hideAnimation).invoke() }

        // Behaviour for each number lives in EditImageAction, EditImageTask and EditImageCallback.
        // Remove and replace share code 15.
        binding.btnClose.setOnClickListener { EditImageAction(this, 6).invoke() }
        binding.btnUndo.setOnClickListener { EditImageAction(this, 10).invoke() }
        binding.btnRedo.setOnClickListener { EditImageAction(this, 12).invoke() }
        binding.btnApply.setOnClickListener { EditImageAction(this, 11).invoke() }
        binding.btnCancelProgress.setOnClickListener { EditImageAction(this, 1).invoke() }
        binding.btnToolRemove.setOnClickListener { EditImageAction(this, 15).invoke() }
        binding.btnToolReplace.setOnClickListener { EditImageAction(this, 15).invoke() }
        binding.btnToolExpand.setOnClickListener { EditImageAction(this, 16).invoke() }
        binding.btnClearMask.setOnClickListener { EditImageTask(binding, this, 0).invoke() }
        binding.btnCommitMask.setOnClickListener { EditImageTask(binding, this, 1).invoke() }
        // There are three submit paths: panel_a erases, the tab holder's close button replaces
        // with the typed prompt, and constraint_seven expands.
        binding.panelA.setOnClickListener { submitErase() }
        binding.panelB.setOnClickListener { EditImageAction(this, 7).invoke() }
        binding.tabHolder.confirmButton.setOnClickListener { EditImageAction(this, 4).invoke() }
        binding.tabHolder.cancelButton.setOnClickListener { EditImageAction(this, 3).invoke() }
        binding.tabHolder.closeButton.setOnClickListener { submitReplace() }
        binding.constraintSeven.setOnClickListener { submitExpand() }
        binding.btnExpandManual.setOnClickListener { setExpandMode(ExpandMode.MANUAL) }
        binding.btnExpandZoom.setOnClickListener { setExpandMode(ExpandMode.ZOOM_OUT) }
        binding.btnDoneResults.setOnClickListener { acceptChosenResult() }

        // The adapter is built over the history list itself. Picking an item runs
        // EditImageCallback code 7.
        adapter = ResultEditorAdapter(history).also { it.onItemSelected = EditImageCallback(this, 7) }
        binding.resultList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.resultList.adapter = adapter

        // Posted values are treated as a list of results. Null means the request failed or was
        // refused before sending, so the timer stops and an error toast shows.
        mViewModel.expandState.observe(viewLifecycleOwner, Observer { value ->
            @Suppress("UNCHECKED_CAST")
            val results = value as List<ResultEditorData>?
            if (results == null) {
                stopProgressTimer()
                context?.let { Toast.makeText(it, R.string.editor_error, Toast.LENGTH_SHORT).show() }
            } else {
                // Results go to EditImageCallback code 9 first. With more than one result, the
                // tool bar and header are also hidden so the user can choose.
                EditImageCallback(this, 9).invoke(results)
                if (results.size > 1) showResultChoice()
            }
        })
        // Only a true value acts, so false or null does nothing. replaceState acts only on a
        // String.
        mViewModel.outpaintState.observe(viewLifecycleOwner, Observer { if (it == true) EditImageCallback(this, 1).invoke(true) })
        mViewModel.statusState.observe(viewLifecycleOwner, Observer { if (it == true) EditImageCallback(this, 10).invoke(true) })
        mViewModel.replaceState.observe(viewLifecycleOwner, Observer { if (it is String) EditImageCallback(this, 0).invoke(it) })

        // Loaded last, once listeners and observers are in place.
        loadSourceImage()
    }

    override fun onDestroyView() {
        // Stopped along with the view, since its ticks write to the binding.
        progressTimer?.cancel()
        progressTimer = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Removes the cached source bitmap only when the fragment itself goes, not on view
        // recreation.
        DataCache.getInstance().pop("EditImageFragment")
        super.onDestroy()
    }

    /** The preview's bitmap becomes the first state (≤2480 px working copy, ≤512 px preview, full). */
    private fun loadSourceImage() {
        val bitmap = sourceBitmap ?: return
        // scale maps working-copy coordinates back to the full bitmap. For example, a 2480 px wide
        // working copy of a 4960 px source gives 2.0.
        val working = AppUtils.scaleToFit(bitmap, 2480)
        val preview = AppUtils.scaleToFit(bitmap, 512)
        val data = ResultEditorData(
            cacheResult = AppUtils.toJpegByteArray(working),
            previewBitmap = AppUtils.toJpegByteArray(preview),
            byteArrayFull = AppUtils.toJpegByteArray(bitmap),
            scale = bitmap.width.toFloat() / working.width,
            isSuccess = true
        )
        // Marks this as the untouched source state.
        data.original = true
        editorData = data
        // Assigned before setBitmapDefault, so the callback is already set if that call triggers
        // it.
        binding.editorLayout.onFrameExpandDefault = EditImageCallback(this, 8)
        binding.editorLayout.setBitmapDefault(data)
    }

    // ---------------------------------------------------------------- modes

    fun setEditType(type: EditType) {
        currentEditType = type
        val editorLayout = binding.editorLayout
        // Every tool switch first drops the painted mask and any expand frame.
        resetEditState()
        when (type) {
            EditType.REMOVE -> {
                // REMOVE hides both bottom panels and turns drawing on, and EditImageCallback code
                // 6 then runs with null.
                binding.layoutBottomTool.isVisible = false
                binding.layoutBottomExpand.isVisible = false
                editorLayout.enableExpand = false
                editorLayout.setEnableDraw(true)
                binding.guideText.setText(R.string.editor_guide_brush)
                EditImageCallback(this, 6).invoke(null)
            }
            EditType.EXPAND -> {
                // EXPAND turns drawing off, opens the frame in manual mode and runs
                // EditImageCallback code 4 with true.
                binding.constraintTwo.isVisible = false
                editorLayout.setEnableDraw(false)
                editorLayout.enableExpand = true
                setExpandMode(ExpandMode.MANUAL)
                binding.guideText.setText(R.string.editor_guide_expand)
                EditImageCallback(this, 4).invoke(true)
            }
            EditType.ZOOM -> restoreEditMode()
        }
    }

    private fun setExpandMode(mode: ExpandMode) {
        binding.editorLayout.expandMode = mode
        // Switching mode resets the slider to 0 and the frame back to the image.
        resetExpandProgress()
        binding.btnExpandManual.isSelected = mode == ExpandMode.MANUAL
        binding.btnExpandZoom.isSelected = mode == ExpandMode.ZOOM_OUT
        // The percentage slider works only in ZOOM_OUT. In MANUAL mode the frame edges are dragged
        // instead.
        binding.seekBar.isEnabled = mode == ExpandMode.ZOOM_OUT
    }

    /** Back to the tool bar: no drawing, no expand frame. */
    fun restoreEditMode() {
        currentEditType = EditType.ZOOM
        val editorLayout = binding.editorLayout
        editorLayout.setEnableDraw(false)
        editorLayout.enableExpand = false
        binding.constraintTwo.isVisible = false
        binding.layoutBottomExpand.isVisible = false
        binding.layoutReplacePrompt.isVisible = false
        // The tool bar stays hidden while the result choice (tabLayout) is showing.
        binding.layoutBottomTool.isVisible = !binding.tabLayout.isVisible
        binding.guideText.setText(R.string.editor_guide_pick_tool)
    }

    /** Drops the painted mask and puts the expand frame back on the image. */
    fun resetEditState() {
        binding.editorLayout.clearMaskDrawing()
        resetExpandProgress()
    }

    fun resetExpandProgress() {
        binding.seekBar.progress = 0
        // Slider and label both go to 0 so they match the reset frame.
        binding.labelTwo.text = "0"
        binding.editorLayout.resetExpandRect()
    }

    /** Leaves the expand tool (frame back to the image). */
    fun setupExpandCancel() {
        resetExpandProgress()
        hideExpandLayout()
        // Leaves the tool only when it is EXPAND, so calling this while another tool is active
        // keeps that tool.
        if (editType == EditType.EXPAND) restoreEditMode()
    }

    fun hideExpandLayout() {
        binding.layoutBottomExpand.isVisible = false
        binding.editorLayout.enableExpand = false
    }

    /**
     * The replace prompt card: shown (false) or hidden (true) while a request is being prepared.
     */
    fun setLoading(isLoading: Boolean) {
        // Inverted: true hides the prompt card and false shows it.
        binding.layoutReplacePrompt.isVisible = !isLoading
    }

    // ---------------------------------------------------------------- requests

    private fun submitErase() {
        val editorLayout = binding.editorLayout
        // Without a painted mask nothing is sent and no timer starts.
        if (!editorLayout.canReplace()) {
            Toast.makeText(requireContext(), R.string.editor_nothing_to_apply, Toast.LENGTH_SHORT).show()
            return
        }
        replaceFunction = ReplaceFun.ERASE
        // The crop and mask are captured now, before the asynchronous token fetch.
        replaceImageData = editorLayout.getReplaceImageData()
        startProgressTimer()
        // Passing false lets Firebase reuse a still-valid cached token. The token goes to
        // EditImageCallback code 11, and a failure stops the timer with an error toast.
        FirebaseAppCheck.getInstance().getAppCheckToken(false)
            .addOnSuccessListener { EditImageCallback(this, 11).invoke(it) }
            .addOnFailureListener { onTokenFailed() }
    }

    private fun submitReplace() {
        val editorLayout = binding.editorLayout
        // Read before EditImageAction code 2 runs. A missing field or null text gives an empty
        // prompt.
        val prompt = binding.tabHolder.edtReplacePrompt?.text?.toString() ?: ""
        EditImageAction(this, 2).invoke()
        if (!editorLayout.canReplace()) {
            Toast.makeText(requireContext(), R.string.editor_nothing_to_apply, Toast.LENGTH_SHORT).show()
            return
        }
        replaceFunction = ReplaceFun.REPLACE
        replaceImageData = editorLayout.getReplaceImageData()
        startProgressTimer()
        FirebaseAppCheck.getInstance().getAppCheckToken(false)
            .addOnSuccessListener {
                // Stored first because handleReplace sends sessionId as the App Check token.
                sessionId = it.token
                handleReplace(replaceImageData, prompt)
            }
            .addOnFailureListener { onTokenFailed() }
    }

    private fun submitExpand() {
        val editorLayout = binding.editorLayout
        // An invalid frame shows the expand guide text as a toast and sends nothing.
        if (!editorLayout.isExpandAreaValid()) {
            Toast.makeText(requireContext(), R.string.editor_guide_expand, Toast.LENGTH_SHORT).show()
            return
        }
        replaceImageData = editorLayout.getExpandImageData()
        startProgressTimer()
        FirebaseAppCheck.getInstance().getAppCheckToken(false)
            .addOnSuccessListener { EditImageCallback(this, 12).invoke(it) }
            .addOnFailureListener { onTokenFailed() }
    }

    private fun onTokenFailed() {
        stopProgressTimer()
        context?.let { Toast.makeText(it, R.string.editor_error, Toast.LENGTH_SHORT).show() }
    }

    /** Worker endpoint from the last generation (END_POINT), else the service's default host. */
    private fun endpoint(): String =
        activity?.let { ActivityHelper.getEndPoint(it) }?.takeIf { it.isNotEmpty() } ?: "https://service.example/"

    private fun generateData(prompt: String = ""): GenerateData =
        GenerateData().also { data ->
            data.prompt = prompt
            resultData?.let { data.modelName = it.modelName }
        }

    fun handleErase(data: ReplaceImageData?) {
        // All three handlers use isValidForExpand. Missing or invalid data only stops the timer,
        // without a toast.
        if (data == null || !data.isValidForExpand()) {
            stopProgressTimer()
            return
        }
        // Cleared here as well, so a previous cancel does not hide the new reply.
        mViewModel.isCancelled = false
        // getAnalyticsParams supplies the query parameters sent with the request, and the final
        // null means no ReplaceListener.
        mViewModel.onEraser(context, data, endpoint(), sessionId, generateData(), getAnalyticsParams(), null)
    }

    fun handleReplace(data: ReplaceImageData?, prompt: String) {
        if (data == null || !data.isValidForExpand()) {
            stopProgressTimer()
            return
        }
        mViewModel.isCancelled = false
        mViewModel.onReplaceImage(data, context, endpoint(), generateData(prompt), sessionId, getAnalyticsParams(), null)
    }

    fun handleExpand(data: ReplaceImageData?) {
        if (data == null || !data.isValidForExpand()) {
            stopProgressTimer()
            return
        }
        mViewModel.isCancelled = false
        mViewModel.onExpand(context, data, generateData(), endpoint(), sessionId, getAnalyticsParams())
    }

    // ---------------------------------------------------------------- results and history

    private fun showResultChoice() {
        // Hides the tool bar and header while several results are offered.
        binding.layoutBottomTool.isVisible = false
        binding.layerHeader.isVisible = false
    }

    private fun acceptChosenResult() {
        binding.tabLayout.isVisible = false
        binding.layerHeader.isVisible = true
        // The choice UI is closed before EditImageTask runs, and the tool bar is shown again after
        // it.
        EditImageTask(this, binding).invoke()
        binding.layoutBottomTool.isVisible = true
    }

    fun pushHistory(data: ResultEditorData?) {
        if (data == null) return
        // Drops the redo tail before adding. With 4 states at index 1, states 2 and 3 are removed,
        // the new one lands at index 2 and the size becomes 3.
        while (history.size > historyIndex + 1) history.removeAt(history.size - 1)
        // Stores a copy of data, not data itself.
        history.add(data.copy())
        historyIndex = history.size - 1
        updateUndoRedo()
    }

    fun updateUndoRedo() {
        // Undo needs a state before the current one and redo needs one after it. With an empty
        // history (index -1), both are disabled.
        binding.btnUndo.isEnabled = historyIndex > 0
        binding.btnRedo.isEnabled = historyIndex < history.size - 1
    }

    // ---------------------------------------------------------------- progress

    fun startProgressTimer() {
        binding.layoutProgress.isVisible = true
        // Any running timer is cancelled first, so two timers never write the label at once.
        progressTimer?.cancel()
        // Long.MAX_VALUE makes the countdown effectively endless. It ticks every second, and the
        // first tick at start shows 0s.
        progressTimer = object : CountDownTimer(Long.MAX_VALUE, 1000L) {
            var seconds = 0
            override fun onTick(millisUntilFinished: Long) {
                binding.progressLabel.text = "${seconds++}s"
            }

            override fun onFinish() {}
        }.start()
    }

    fun stopProgressTimer() {
        progressTimer?.cancel()
        progressTimer = null
        // The view is checked before touching the binding, so after the view is gone only the
        // timer is stopped.
        if (view != null) binding.layoutProgress.isVisible = false
    }
}
