/*
 * Displays one image with its prompt, either a discover item opened from a URI or a stored result
 * read from app-private storage, and starts save, regenerate, upscale and refine requests for it.
 * Arguments read in onCreate decide which source is used; setupViews then loads the bitmap, sizes
 * the image view to its ratio, wires the buttons and popups to small action objects and subscribes
 * to the view model's LiveData. Each generate path builds a GenerateData, wraps it in a
 * ProcessFragment whose listeners point back here, and asks the parent ResultFragment to open it.
 * The state they share is kept in this fragment's mutable fields (previewBitmap, resultData,
 * historyList and the flags), which those callback objects read and change through `this`.
 */
package com.caltabex.aiartgenerator.ui.preview_discover

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.model.DiscoverData
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ResultData
import com.caltabex.aiartgenerator.model.themeDefault
import com.caltabex.aiartgenerator.ui.dialog.loading.LoadingDialog
import com.caltabex.aiartgenerator.ui.dialog.refine.RefineDialog
import com.caltabex.aiartgenerator.ui.dialog.upscale.UpscaleDialog
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment
import com.caltabex.aiartgenerator.utils.Resolution
import com.caltabex.aiartgenerator.utils.ResultHandleType
import com.caltabex.feedbackpopup.FeedbackPopup
import app.billing.SubscriptionViewModel
import app.advanced.FragmentBackCallback
import app.advanced.FunctionObserver
import app.binding.FrameVariantBinding
import databinding.PreviewDiscoverBinding
import app.subscription.ActivityHelper
import layouts.PopupDeleteBinding
import app.preview.AdvanceListener
import app.preview.HistoryAdapter
import app.preview.PopupActions
import app.preview.PopupTouchListener
import app.preview.PreviewActions
import app.preview.PreviewCallback
import app.preview.PreviewDiscoverCallback
import app.preview.PreviewDiscoverRetryCallback
import app.preview.ResultCallback
import app.preview.StripPopupAction
import app.util2.AppUtils
import app.util2.AppUtils.onClick
import com.caltabex.aiartgenerator.ui.process.ProcessFragment
import app.preview.UiCountDownTimer
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URI
import java.util.Calendar
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * State is kept in public mutable fields so the callback and action objects built with `this` can
 * read and change it; the fragment also serves as the AdvanceListener that receives
 * applyGenerateData.
 */
class PreviewDiscoverFragment : BaseFragment<PreviewDiscoverBinding>(), AdvanceListener {


    /**
     * Returns without doing anything when detached or when there is no resultData, so a
     * discover-only screen never saves here; otherwise the result and the current strip list go to
     * the view model on the IO dispatcher.
     */
    fun onSaveToYourArt() {
        if (context == null) return
        val result = resultData ?: return

        hideBottomBar()
        // isSaved is set before the background save starts, not when it finishes.
        isSaved = true

        lifecycleScope.launch(Dispatchers.IO) {
            val viewModel = getViewModel()
            viewModel.saveToHistory(context, result, historyList)
        }
    }

    /**
     * A recycled bitmap is only reported to analytics and kept off screen, and a null
     * previewBitmap leaves the current image untouched; any other exception is printed and
     * swallowed.
     */
    fun displayPreviewBitmap() {
        try {
            previewBitmap?.let {
                if (it.isRecycled) {
                    val bundle = bundleOf("PARAM_TEST_RECYCLE" to 5)
                    Firebase.analytics.logEvent("EVENT_TEST_RECYCLE", bundle)
                    return
                }
                binding.imgDiscover.setImageBitmap(it)
                applyImageRatio(it.width, it.height)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) =
        PreviewDiscoverBinding.inflate(inflater, container, false)

    /**
     * Filled from the arguments in onCreate; when both discoverData and resultData are present,
     * setupViews shows the discover item.
     */
    var discoverData: DiscoverData? = null
    var isOnBoarding = false
    var resultData: ResultData? = null
    var isSaved = false
    var isExporting = false
    var previewBitmap: Bitmap? = null
    var thumbnailBitmap: Bitmap? = null
    var isShowProcess: Boolean = false
    /**
     * Fixed in onCreate by whether DISCOVER_DATA held a DiscoverData; later changes to
     * discoverData do not update it.
     */
    var hasDiscoverData = false
    var historyAdapter: HistoryAdapter? = null
    var refineDialog: RefineDialog? = null
    var loadingDialog: LoadingDialog? = null
    var upscaleDialog: UpscaleDialog? = null
    val logTag = "PreviewDiscoverFragment"
    /**
     * Both launchers are registered as field initializers, so registration happens before the
     * fragment is created, as registerForActivityResult requires.
     */
    val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        com.google.firebase.remoteconfig.PermissionResultCallback(this, 25)
    )
    val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        com.google.firebase.remoteconfig.ActivityResultLogger(11)
    )


    override fun setupViews() {
        // A pending action left from an earlier view is dropped whenever the view is rebuilt.
        resultHandleType = ResultHandleType.NONE
        binding.imgDiscover.transitionName = sharedElementName

        // The rating popup appears only when the screen was opened with IS_SHOW_PROCESS and the
        // activity preference IS_SHOW_RATING is unset or true; the flag is written false straight
        // after, so the popup is offered at most once for those preferences.
        if (isShowProcess && activity?.getPreferences(Context.MODE_PRIVATE)
                ?.getBoolean("IS_SHOW_RATING", true) == true
        ) {
            (activity as? MainActivity)?.analytics?.logEvent("rate_app", Bundle())
            val callback = PreviewDiscoverCallback(this, 9)
            context?.let { context ->
                val manager = ReviewManagerFactory.create(requireContext())
                val popup = FeedbackPopup(
                    requireActivity(),
                    email = "support@studio.example",
                    reviewManager = manager,
                    feedbackCallback = callback
                )
                popup.show(childFragmentManager, FeedbackPopup::class.simpleName)
            }
            activity?.getPreferences(Context.MODE_PRIVATE)?.edit {
                putBoolean("IS_SHOW_RATING", false)
            }
        }

        isSaved = false


        val inflate =
            requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val promptBinding = FrameVariantBinding.inflate(inflate)
        val popup = PopupWindow(promptBinding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // The popup is focusable (last argument true), and tapping its own content also dismisses
        // it.
        promptBinding.root.setOnClickListener { popup.dismiss() }
        // Measuring with UNSPECIFIED specs gives the popup content its natural measuredWidth and
        // measuredHeight before it is ever shown.
        promptBinding.root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        binding.tvPreview.setOnTouchListener(PopupTouchListener(this, promptBinding, popup))

        val popupActionsListener = PopupActions(this, popup, 1)
        promptBinding.btnCopy.onClick(popupActionsListener)

        // Opened from history or onboarding: history buttons and fix-and-enhance shown, copy and
        // close hidden; otherwise the reverse, with fix-and-enhance made INVISIBLE so it still
        // takes its space. Done shows only from history outside onboarding.
        binding.layoutButtonHistory.visibility = if (isFromHistory || isOnBoarding) View.VISIBLE else View.GONE
        binding.layoutCopy.visibility = if (isFromHistory || isOnBoarding) View.GONE else View.VISIBLE
        binding.layoutFixAndEnhance.visibility = if (isFromHistory || isOnBoarding) View.VISIBLE else View.INVISIBLE
        binding.btnClose.visibility = if (isFromHistory || isOnBoarding) View.GONE else View.VISIBLE
        binding.btnDone.visibility = if (isFromHistory && !isOnBoarding) View.VISIBLE else View.GONE



        val data = discoverData
        if (data != null) {
            // An empty shortPrompt falls back to the full prompt, and whichever is shown here is
            // what copyPromptToClipboard later copies.
            binding.tvPreview.text = data.shortPrompt.ifEmpty { data.prompt }
            var bitmap: Bitmap? = null
            try {
                // Any open or decode failure is swallowed and leaves bitmap null; the image view
                // is then cleared and no ratio or resolution is applied.
                bitmap = openImageStream(requireContext(), data.image).use { BitmapFactory.decodeStream(it) }
            } catch (ignore: Exception) {
            }
            previewBitmap = bitmap
            // A recycled bitmap is only logged; the image view keeps whatever it showed before.
            if (bitmap != null && bitmap.isRecycled) {
                Firebase.analytics.logEvent("EVENT_TEST_RECYCLE", bundleOf("PARAM_TEST_RECYCLE" to 3))
            } else {
                binding.imgDiscover.setImageBitmap(previewBitmap)
                previewBitmap?.run {
                    applyImageRatio(width, height)
                    updateResolution()
                }
            }
        } else {
            // Without discover data the stored result is read from disk, and that path also sets
            // up the history strip, which the discover path never does.
            resultData?.let {
                binding.tvPreview.text = it.prompt
                loadImageFile(it)
            }
        }


        val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val deleteBind = PopupDeleteBinding.inflate(inflater)
        //setup delete popup
        val deletePopup = PopupWindow(
            deleteBind.root,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        deleteBind.root.setOnClickListener { deletePopup.dismiss() }
        deleteBind.root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        // historyAdapter is only created by setupHistoryList, reached through loadImageFile on the
        // result path above; if that has not run, it is null and nothing is attached.
        historyAdapter?.loadCallback = StripPopupAction(deleteBind, deletePopup)

        val deleteButton = deleteBind.btnDelete
        // Delete and report are both handed the same delete popup instance.
        val onDeleteResult = RemoveCurrentItemAction(this, deletePopup)
        deleteButton.onClick(onDeleteResult)
        val reportButton = deleteBind.btnReport
        val onReport = PopupActions(this, deletePopup, 0)
        reportButton.onClick(onReport)

        binding.btnSaveImage.apply {
            // Taps on empty space stop here instead of reaching the screen underneath.
            binding.root.onClick {}
            binding.imgDiscover.clipToOutline = true
            // The label depends on onboarding alone.
            text = getString(if (isOnBoarding) R.string.txt_save_and_continue else R.string.txt_save_image)
        }

        // Every button gets its own PreviewActions instance; the integer passed with `this` is
        // what tells them apart.
        binding.btnCopyPrompt.onClick(PreviewActions(this, 2))
        binding.btnClose.onClick(PreviewActions(this, 4))
        binding.btnDone.onClick(PreviewActions(this, 7))
        binding.btnAdjust.onClick(PreviewActions(this, 8))
        binding.btnGenerateAgain.onClick(PreviewActions(this, 9))
        binding.btnEditImage.onClick(PreviewActions(this, 10))
        binding.btnUpscale.onClick(PreviewActions(this, 11))
        binding.btnRefine.onClick(PreviewActions(this, 12))
        binding.btnSaveImage.onClick(PreviewActions(this, 0))
        binding.btnTryThisPrompt.onClick(PreviewActions(this, 1))


        // Observers are bound to viewLifecycleOwner, so they detach when the view is destroyed and
        // are added again on the next setupViews instead of piling up.
        getViewModel().cacheLiveData.observe(viewLifecycleOwner, FunctionObserver(PreviewDiscoverCallback(this, 0)))
        getViewModel().progressLiveData.observe(viewLifecycleOwner, FunctionObserver(PreviewDiscoverCallback(this, 1)))
        getViewModel().upscaleLiveData.observe(viewLifecycleOwner, FunctionObserver(PreviewDiscoverCallback(this, 2)))
        getViewModel().savedLiveData.observe(viewLifecycleOwner, FunctionObserver(PreviewDiscoverCallback(this, 3)))
        getViewModel().loadingLiveData.observe(viewLifecycleOwner, FunctionObserver(PreviewDiscoverCallback(this, 4)))
        getViewModel().errorLiveData.observe(viewLifecycleOwner, FunctionObserver(PreviewDiscoverCallback(this, 5)))
        // Status and pending purchase are merged into one source, so the callback runs when either
        // of them changes.
        AppUtils.combineLiveData(subscriptionViewModel.statusLiveData, subscriptionViewModel.pendingPurchaseLiveData)
            .observe(viewLifecycleOwner, FunctionObserver(PreviewDiscoverCallback(this, 6)))
        getViewModel().refineLiveData.observe(viewLifecycleOwner, FunctionObserver(PreviewDiscoverCallback(this, 7)))
    }

    /**
     * The viewModels delegate scopes the instance to this fragment; it is created on first access
     * and outlives view recreation.
     */
    fun getViewModel(): PreviewViewModel = viewModelLazy

    /**
     * The sheet and its purchase callback are built first, but shown only while the shared
     * SubscribeSheetFlag.canOpen is true; the flag is cleared before showing and this method never
     * sets it back, so repeat calls are ignored until something else resets it.
     */
    fun showSubscribeDialog() {
        val manager = parentFragmentManager
        val callback = PreviewDiscoverCallback(this, 12)
        val subscribeFragment = SubscribeFragment()
        subscribeFragment.purchaseHelper = callback

        if (!com.bumptech.glide.SubscribeSheetFlag.canOpen) return

        com.bumptech.glide.SubscribeSheetFlag.canOpen = false

        val simpleName = SubscribeFragment::class.simpleName

        subscribeFragment.show(
            manager, simpleName
        )
    }

    /**
     * Reads the result's PNG from app-private storage: getDir(parentId) yields a directory named
     * app_ plus parentId, and the file is id plus ".png", e.g. parentId "p1" and id "7" give
     * app_p1/7.png. A missing file decodes to null and nothing is shown.
     */
    fun loadImageFile(data: ResultData) {
        try {
            val path = File(ContextWrapper(requireContext().applicationContext).getDir(data.parentId, Context.MODE_PRIVATE), data.id)
            previewBitmap = BitmapFactory.decodeFile("$path.png")
            previewBitmap?.run {
                if (isRecycled) {
                    Firebase.analytics.logEvent("EVENT_TEST_RECYCLE", bundleOf("PARAM_TEST_RECYCLE" to 6))
                    return@run
                }
                binding.imgDiscover.setImageBitmap(this)
                applyImageRatio(width, height)
                // The history strip is set up only after a bitmap was actually shown.
                setupHistoryList()
                updateResolution()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * dimensionRatio is set to width over height as a float string, e.g. 768 x 1024 gives "0.75",
     * so the view keeps the image's proportions.
     */
    fun applyImageRatio(width: Int, height: Int) {
        (activity as? MainActivity)?.crashlytics?.log("test_begin_result_screen")
        val ratio = width.toFloat() / height

        val params = binding.imgDiscover.layoutParams as? ConstraintLayout.LayoutParams
        params?.dimensionRatio = ratio.toString()

        // A new timer is started on every call, the earlier one cancelled. onDestroy cancels the
        // one held here.
        countDownTimer?.cancel()
        countDownTimer = UiCountDownTimer(this)
        countDownTimer?.start()
        (activity as? MainActivity)?.crashlytics?.log("test_started_result_screen")

    }

    /**
     * Replaced and cancelled in applyImageRatio, cancelled again in onDestroy.
     */
    var countDownTimer: UiCountDownTimer? = null
    var isPendingSave = false
    var sharedElementName: String = "SHARED_ELEMENT_NAME"
    var isFromHistory = false

    var isFirstTimeContainDiscoverData = true
    /**
     * One list instance for the whole fragment: cleared in onCreate, shared with HistoryAdapter
     * and passed to saveToHistory, so a change made through any of them is seen by all.
     */
    val historyList = kotlin.collections.ArrayList<ResultData>()

    /**
     * Reads the navigation arguments, then installs the shared-element transitions and the back
     * handler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        historyList.clear()
        arguments?.let {
            discoverData = it.getSerializable("DISCOVER_DATA") as? DiscoverData
            sharedElementName = it.getString("SHARED_ELEMENT_NAME") ?: "SHARED_ELEMENT_NAME"
            isFromHistory = it.getBoolean("IS_FROM_HISTORY", false)
            isOnBoarding = it.getBoolean("IS_ON_BOARDING", false)
            // read but not used here
            it.getBoolean("IS_SHOW_DONE_BUTTON", false)
            resultData = it.getSerializable("RESULT_DATA") as? ResultData
            isShowProcess = it.getBoolean("IS_SHOW_PROCESS", false)
            hasDiscoverData = discoverData != null
        }

        // Enter and return each get their own Transition object inflated from the same resource,
        // both given the standard interpolator.
        val changeImageTransform: Transition? =
            TransitionInflater.from(requireContext()).inflateTransition(R.transition.change_image_transform)
        changeImageTransform?.interpolator = AppUtils.standardInterpolator
        sharedElementEnterTransition = changeImageTransform

        val changeImageReturnTransform: Transition? =
            TransitionInflater.from(requireContext()).inflateTransition(R.transition.change_image_transform)

        changeImageReturnTransform?.interpolator = AppUtils.standardInterpolator
        sharedElementReturnTransition = changeImageReturnTransform

        (activity as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(
            this,
            FragmentBackCallback(this, 1)
        )

    }


    private val viewModelLazy by viewModels<PreviewViewModel>()
    /**
     * Also scoped to this fragment through viewModels, like viewModelLazy.
     */
    val subscriptionViewModel by viewModels<SubscriptionViewModel>()

    /**
     * Holds the action handlePendingAction should run next; it is reset to NONE there and in
     * setupViews.
     */
    var resultHandleType: ResultHandleType = ResultHandleType.NONE
    /**
     * Stays R_720P until updateResolution sees a bitmap.
     */
    var resolution: Resolution = Resolution.R_720P

    /**
     * Cancelling here keeps the timer from firing after the fragment is destroyed.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * The same disk read as loadImageFile, but it also restores the prompt text and never sets up
     * the history strip; with no resultData nothing changes.
     */
    fun restoreResultImage() {
        val result = resultData ?: return
        binding.tvPreview.text = result.prompt
        try {
            val path = File(
                ContextWrapper(requireContext().applicationContext).getDir(
                    result.parentId,
                    Context.MODE_PRIVATE
                ), result.id
            )
            previewBitmap = BitmapFactory.decodeFile("$path.png")
            if (previewBitmap != null) {
                previewBitmap?.run {
                    if (isRecycled) {
                        Firebase.analytics.logEvent("EVENT_TEST_RECYCLE", bundleOf("PARAM_TEST_RECYCLE" to 4))
                        return@run
                    }
                    binding.imgDiscover.setImageBitmap(this)
                    applyImageRatio(width, height)
                    updateResolution()
                }
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    /**
     * Runs at most once per view: once the strip has its adapter, later calls return. The
     * adapter shares the same historyList instance.
     */
    fun setupHistoryList() {
        if (binding.rycHistoryGenerate.adapter != null) {
            return
        }
        historyAdapter = HistoryAdapter(historyList)
        // getListHistory runs first, yet the result is preselected only if historyList already
        // holds entries at that moment; later list updates arrive through the historyLiveData
        // observer below.
        resultData?.let { result ->
            val viewModel = getViewModel()
            viewModel.getListHistory(requireContext(), result.parentId)
            if (historyList.isNotEmpty()) {
                historyAdapter?.selectItem(result)
            }
        }
        val callback = PreviewDiscoverCallback(this, 13)
        historyAdapter?.listener = callback
        val linearLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rycHistoryGenerate.adapter = historyAdapter
        binding.rycHistoryGenerate.layoutManager = linearLayoutManager

        // Registered only when a new adapter is created, so each view gets a single history
        // observer.
        getViewModel().historyLiveData.observe(viewLifecycleOwner, FunctionObserver(PreviewDiscoverCallback(this, 14)))
    }


/*SAVE RESULT_IMAGE*/
    fun saveImage() {
        // The free export size comes from the activity preference EXPORT_SIZE_FREE, 512 when unset
        // or detached. The view model receives a mutable ARGB_8888 copy, so its work never touches
        // the shown bitmap; a null previewBitmap is passed on as null.
        hideBottomBar()
        isExporting = true
        val exportSizeFree = activity
            ?.getPreferences(Context.MODE_PRIVATE)
            ?.getInt("EXPORT_SIZE_FREE", 512) ?: 512
        getViewModel().saveImage(
            requireContext(),
            previewBitmap?.copy(Bitmap.Config.ARGB_8888, true),
            exportSizeFree
        )
    }


    /**
     * Runs the stored action once and then resets it to NONE, so a repeat call does nothing.
     * isAutoSave reaches only the two generate paths; the third branch unlocks and retitles the
     * open upscale dialog, and without a dialog nothing happens.
     */
    fun handlePendingAction(isAutoSave: Boolean = false) {
        // branches follow the ordinals of ResultHandleType
        when (resultHandleType.ordinal) {
            1 -> generateFromDiscover(isAutoSave = isAutoSave)
            2 -> regenerateFromResult(isAutoSave = isAutoSave)
            3 -> {
                upscaleDialog?.apply {
                    unlocked = true
                    updateTitle()
                }
            }
        }
        resultHandleType = ResultHandleType.NONE
    }

    /**
     * Needs a context and discoverData, otherwise it returns silently. The theme is the first
     * loaded one whose model equals the item's theme, else themeDefault; the seed is a fresh
     * random value in 0 until Int.MAX_VALUE, so two runs of the same prompt differ.
     */
    fun generateFromDiscover(isShowSharedElement: Boolean = false, isAutoSave: Boolean = false) {
        val ctx = context ?: return
        val discoverData = discoverData ?: return

        // Every generate path here turns free mode off before building its request.
        activity?.let { ActivityHelper.setFreeMode(it, false) }

        val model = discoverData.theme
        val themes = AppUtils.loadThemes(ctx)
        val theme = themes.firstOrNull { it.model == model }
            ?: themeDefault
        Log.d(logTag, "Get theme: $theme")

        val data = GenerateData(
            prompt = discoverData.prompt,
            width = discoverData.ratioWidth,
            height = discoverData.ratioHeight,
            seed = Random().nextInt(Int.MAX_VALUE).toLong(),
            modelName = theme.modelName,
            themeId = theme.id,
            negativePrompt = discoverData.negativePrompt,
        )
        val processFragment =
            newProcessFragment(
                data = data,
                isOnBoarding = this.isOnBoarding,
                sharedElementName = sharedElementName,
                isShowSharedElement = isShowSharedElement && !isAutoSave
            )
        processFragment.loadingListener = PreviewCallback(this, isAutoSave, 0)
        processFragment.completionListener = PreviewCallback(isAutoSave, this, 1)
        processFragment.previewFragment = this
        // If the parent is not a ResultFragment, the process screen is built and wired but never
        // opened.
        val resultFragment = parentFragment as? ResultFragment
        resultFragment?.openPreviewWithTransition(this, processFragment, binding.imgDiscover, sharedElementName)

    }


    /**
     * Rebuilds the request from every stored field of resultData except the seed, which is drawn
     * anew, and keeps the source result's parentId for the new image.
     */
    fun regenerateFromResult(isShowSharedElement: Boolean = false, isAutoSave: Boolean = false) {
        val result = resultData ?: return

        activity?.let { ActivityHelper.setFreeMode(it, false) }

        val seed: Long = Random().nextInt(Int.MAX_VALUE).toLong()
        val data = GenerateData(
            prompt = result.prompt,
            negativePrompt = result.negativePrompt,
            step = result.step,
            scale = result.scale,
            width = result.width,
            height = result.height,
            seed = seed,
            seedRandom = result.seedRandom,
            modelName = result.modelName,
            shouldActiveToken = result.shouldActiveToken,
            inputImage = result.inputImage,
            strength = result.strength,
            themeId = result.themeId,
            scheduler = result.scheduler
        )
        val processFragment =
            newProcessFragment(
                data = data,
                parentId = resultData?.parentId ?: "",
                isOnBoarding = this.isOnBoarding,
                sharedElementName = sharedElementName,
                isShowSharedElement = isShowSharedElement && !isAutoSave
            )
        processFragment.loadingListener = PreviewCallback(this, isAutoSave, 2)
        processFragment.completionListener = PreviewCallback(isAutoSave, this, 3)
        processFragment.previewFragment = this
        val resultFragment = parentFragment as? ResultFragment
        resultFragment?.openPreviewWithTransition(this, processFragment, binding.imgDiscover, sharedElementName)
    }

    var isSaveAd = false

    /**
     * Reads ANDROID_ID, the current time in whole seconds (milliseconds divided by 1000, e.g.
     * 12345678 ms gives 12345) and the FREE_CREDIT_OVERRIDE preference, 0 when unset or detached;
     * the ResultCallback that receives the answer is given the same override and time.
     */
    fun checkFreeCredits() {
        val context = activity ?: return
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val epochSecond = Calendar.getInstance().timeInMillis / 1000
        val free_credit_override = activity?.getPreferences(Context.MODE_PRIVATE)
            ?.getInt("FREE_CREDIT_OVERRIDE", 0) ?: 0
        val emptyCredits = ResultCallback(this, free_credit_override, epochSecond, 0)
        // A null ANDROID_ID makes the !! throw a NullPointerException before anything is sent.
        getViewModel().updateOnboardingDocument(deviceId!!, free_credit_override, epochSecond, emptyCredits)
    }



    /**
     * Reached through AdvanceListener with an already built request: it mirrors the other generate
     * paths, but the loading listener also carries data, result and both flags, and the parent id
     * comes from the passed result, empty when it is null.
     */
    override fun applyGenerateData(
        data: GenerateData,
        result: ResultData?,
        isOnBoarding: Boolean,
        isShowSharedElement: Boolean,
        isAutoSave: Boolean
    ) {
        val processFragment =
            newProcessFragment(
                data = data,
                parentId = result?.parentId ?: "",
                isOnBoarding = isOnBoarding,
                sharedElementName = sharedElementName,
                isShowSharedElement = isShowSharedElement && !isAutoSave
            )
        processFragment.loadingListener = PreviewDiscoverRetryCallback(this, data, result, isOnBoarding, isAutoSave, 0)
        processFragment.completionListener = PreviewCallback(isAutoSave, this, 5)
        processFragment.previewFragment = this
        val resultFragm = parentFragment as? ResultFragment
        resultFragm?.openPreviewWithTransition(this, processFragment, binding.imgDiscover, sharedElementName)
    }

    /** Set by the close-gate timer 500 ms after an image is laid out; Close, Done and Back wait for it. */
    var isTimerFinished = false
    /** Set while a billing refresh started from this screen is awaited (PreviewDiscoverCallback 6). */
    var isCheckingStatus = false
    /** Set while the share page is being opened in a browser. */
    var isOpeningLink = false
    /** Set once upscale, refine or edit has changed the shown result. */
    var isModified = false

    /**
     * A ProcessFragment that generates [data] into the strip [parentId] and reports to this screen.
     * ProcessFragment picks its own shared-element animation, so [isShowSharedElement] is not sent.
     */
    private fun newProcessFragment(
        data: GenerateData,
        parentId: String = "",
        isOnBoarding: Boolean,
        sharedElementName: String,
        @Suppress("UNUSED_PARAMETER") isShowSharedElement: Boolean
    ) = ProcessFragment().apply {
        // IS_SHOW_PROCESS is false for every process screen opened from here.
        arguments = bundleOf(
            "GENERATE_DATA" to data,
            "PARENT_ID" to parentId,
            "IS_ONBOARDING" to isOnBoarding,
            "SHARED_ELEMENT_NAME" to sharedElementName,
            "IS_SHOW_PROCESS" to false
        )
    }

    /** Sends the upscale of [bitmap] to the server, [token] being the App Check token. */
    fun requestUpscale(data: GenerateData, bitmap: Bitmap, token: String) {
        // Without resultData nothing is sent; upscale and refine differ only in the leading
        // boolean.
        val result = resultData ?: return
        getViewModel().sendGenerateRequest(false, result, data, context, bitmap, token, null, true)
    }

    /** Sends the refine of [bitmap] with [data]'s prompt to the server, [token] being the App Check token. */
    fun requestRefine(data: GenerateData, bitmap: Bitmap, token: String) {
        val result = resultData ?: return
        getViewModel().sendGenerateRequest(true, result, data, context, bitmap, token, null, true)
    }

    /**
     * Copies the visible prompt text, which on the discover path may be the short prompt rather
     * than the full one.
     */
    fun copyPromptToClipboard() {
        if (activity == null) return
        val prompt = binding.tvPreview.text.toString()
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", prompt))
        Toast.makeText(requireContext(), "Text copied to clipboard", Toast.LENGTH_LONG).show()
    }

    fun updateResolution() {
        (activity as? MainActivity)?.crashlytics?.log("test_start_update_resolution")
        previewBitmap?.let {
            // Up to one million pixels picks R_1080P, anything larger R_2K: 768 x 1024 = 786432
            // gives R_1080P, while 1024 x 1024 = 1048576 gives R_2K.
            resolution = if (it.width * it.height in 0..1000000) Resolution.R_1080P else Resolution.R_2K
            (activity as? MainActivity)?.crashlytics?.log("test_end_update_resolution")
        }
    }


    @Throws(IOException::class)
    fun openImageStream(
        context: Context,
        uri: String
    ): InputStream {
        val url = URI.create(uri)
        if (url.scheme == "file") {
            if (url.path.startsWith("/android_asset/")) {
                val path = url.path.replace("/android_asset/", "")
                Log.d(logTag, "open: : $uri, path: $path")
                return context.assets.open(path)
            }
        }
        return url.toURL().openStream()
    }

    /**
     * The decoded bytes replace the shown bitmap at once, while a copy is saved for resultData on
     * the IO dispatcher; if decoding or display throws, the exception is printed and any state
     * already changed stays as it is.
     */
    fun sendData(bytes: ByteArray) {
        try {
            previewBitmap = AppUtils.decodeBitmap(bytes)
            resultData?.let { result ->
                lifecycleScope.launch(Dispatchers.IO) {
                    val viewModel = getViewModel()
                    val context = requireContext()
                    viewModel.saveResultImage(result, context, previewBitmap?.copy(Bitmap.Config.ARGB_8888, true))
                }
            }
            // Set before display, so the flag holds even if the new bitmap turns out recycled.
            isModified = true
            displayPreviewBitmap()
            updateResolution()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
