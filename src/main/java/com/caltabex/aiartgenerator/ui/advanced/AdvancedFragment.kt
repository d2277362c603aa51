/*
 * Builds the advanced generation screen, where the prompt, negative prompt, seed, scale, input
 * image with its strength, theme and aspect ratio are set, and collects them all into one
 * GenerateData. onCreate reads the fragment arguments, createBinding inflates and binds the layout
 * by hand, and setupViews fills each control from resultData when an existing result is being
 * edited, otherwise from the arguments or defaults, and builds the popup windows. applyRatio,
 * applyTheme and setInputImage keep the visible views and generateData in step. continueGeneration
 * then either opens a ResultFragment with generateData or hands it back to the listener and pops
 * the back stack, depending on adjustType.
 */
package com.caltabex.aiartgenerator.ui.advanced

import app.advanced.AdvancedCallback
import app.advanced.AdvancedFragmentAction
import app.advanced.ImageLoadTarget
import app.advanced.AdvancedParent
import app.advanced.AdvancedViewModel
import app.advanced.AdvancedDeferredTask
import app.advanced.DismissPopupListener
import app.advanced.PopupClickListener
import app.advanced.PopupSelectCallback
import app.advanced.AdvancedResultCallback
import app.advanced.ShowPopupAction
import app.advanced.SliderListener
import app.advanced.TextResultCallback
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.binding.PopupNegativeBinding as NegativePromptBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.debugview.MinhRecyclerView
import com.caltabex.aiartgenerator.debugview.TestImageView
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.RatioData
import com.caltabex.aiartgenerator.model.ResultData
import com.caltabex.aiartgenerator.model.ThemeData
import com.caltabex.aiartgenerator.ui.custom.CustomEditText
import com.caltabex.aiartgenerator.ui.custom.CustomRoundImage
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment
import com.caltabex.aiartgenerator.utils.AdjustType
import app.binding.EditorItemBinding
import app.binding.ImportImageBinding
import app.util2.AppUtils.combineLiveData
import app.util2.AppUtils.getRatioList
import app.util2.AppUtils.getThemeList
import app.util2.AppUtils.onClick
import app.util2.AppUtils.showEmptyPromptWarning
import app.ext.moveCursorToEnd
import java.io.File
import java.util.ArrayList
import java.util.Random
import app.listeners.KeyboardLayoutHelper
import app.network.ThreeViewBinding as SeedLayoutBinding
import app.preview.AdvanceListener
import app.adapter.RatioAdapter
import ui.theme.adapter.ThemeListAdapter
import app.billing.SubscriptionViewModel

/**
 * Acts as the text sink for prompt editing through TextResultCallback and as the AdvancedParent
 * passed to the helper listeners below. Every control writes into the shared generateData field,
 * which is what continueGeneration finally sends on.
 */
class AdvancedFragment : BaseFragment<EditorItemBinding>(), TextResultCallback, AdvancedParent {

    /**
     * When non-null the screen edits an existing result: setupViews seeds every control from it,
     * and the Continue button switches to Apply mode.
     */
    var resultData: ResultData? = null
    var isOnboarding = false

    var listener: AdvanceListener? = null
    lateinit var importImageBinding: ImportImageBinding
    var themeData: ThemeData? = null

    var isReady = false
    var prompt = ""

    /**
     * Chosen in setupViews: CONTINUE for a new generation, APPLY when resultData is set;
     * continueGeneration branches on it.
     */
    var adjustType = AdjustType.CONTINUE
    /**
     * Single mutable record of all settings; each setter below updates it at the same time as the
     * matching view, so it always reflects what the screen shows.
     */
    val generateData = GenerateData()
    /**
     * Both view models are scoped to this fragment through viewModels(), so they live only as long
     * as this fragment instance.
     */
    val generateViewModel: AdvancedViewModel by viewModels()
    val settingsViewModel: SubscriptionViewModel by viewModels()

    /**
     * Replaced on each showRatioPopup call, with an Original entry at index 0 only when an input
     * image is set.
     */
    var ratioList = ArrayList<RatioData>()
    /**
     * Registered in a field initializer, so registration happens while the fragment is being
     * constructed, which the Activity Result API requires before the fragment starts.
     */
    val imagePickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A cancelled pick or a result without a URI is ignored and the current image
                // stays.
                result.data?.data?.let { uri ->
                    try {
                        // Asks to keep read access to the picked URI after restarts; URIs that
                        // cannot be persisted throw, the error is only printed, and the image is
                        // still applied below.
                        requireActivity().contentResolver.takePersistableUriPermission(
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    setInputImage(uri.toString())
                }
            }
        }

    /**
     * Called with replacement prompt text from the prompt editor.
     */
    override fun onText(text: String) {
        binding.edtGenerate.setText(text)
        // The shown text, its count and generateData.prompt are kept in step.
        generateData.prompt = text
        updatePromptCount()
    }

    /**
     * Binds the layout by hand: views the binding needs are looked up with requireChildView, which
     * throws with the resource name if one is absent, while the guidelines and titles are fetched
     * only to check that they exist.
     */
    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): EditorItemBinding {
        val view = inflater.inflate(R.layout.fragment_advanced, container, false)
        val btnClear = requireChildView<TableRow>(view, R.id.btn_clear)
        val btnClose = requireChildView<ImageView>(view, R.id.btn_close)
        val btnContinue = requireChildView<AppCompatButton>(view, R.id.btn_continue)
        val btnFaqs = requireChildView<ImageView>(view, R.id.btn_faqs)
        val btnNegativePrompt = requireChildView<LinearLayout>(view, R.id.btn_negative_prompt)
        val btnRandomInspiration = requireChildView<TableRow>(view, R.id.btn_random_inspiration)
        val btnRatio = requireChildView<LinearLayout>(view, R.id.btn_ratio)
        val btnSeed = requireChildView<LinearLayout>(view, R.id.btn_seed)
        val btnStrength = requireChildView<LinearLayout>(view, R.id.btn_strength)
        val btnTheme = requireChildView<LinearLayout>(view, R.id.btn_theme)
        val btnUploadImage = requireChildView<LinearLayout>(view, R.id.btn_upload_image)
        val edtGenerate = requireChildView<TextView>(view, R.id.edt_generate)
        // Optional views, looked up but not required
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline52)
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline53)
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline54)
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline55)
        val imgPhoto = requireChildView<TestImageView>(view, R.id.img_photo)
        val imgTheme = requireChildView<CustomRoundImage>(view, R.id.img_theme)
        val layoutKeyboard = requireChildView<FrameLayout>(view, R.id.layout_keyboard)
        // The negative prompt panel is wrapped in its own binding so its edit text and buttons can
        // be reached as fields in setupViews.
        val layoutNegative = NegativePromptBinding.bind(requireChildView<View>(view, R.id.layout_negative))
        val layoutSeedView = requireChildView<View>(view, R.id.layout_seed)
        val btnDone = requireChildView<ImageView>(layoutSeedView, R.id.btn_done)
        val btnNewSeed = requireChildView<TextView>(layoutSeedView, R.id.btn_new_seed)
        val edtSeed = requireChildView<CustomEditText>(layoutSeedView, R.id.edt_seed)
        requireChildView<Guideline>(layoutSeedView, R.id.guideline30)
        requireChildView<Guideline>(layoutSeedView, R.id.guideline31)
        ViewBindings.findChildViewById<Guideline>(layoutSeedView, R.id.guideline57)
        ViewBindings.findChildViewById<Guideline>(layoutSeedView, R.id.guideline58)
        requireChildView<TextView>(layoutSeedView, R.id.tv_title)
        val layoutSeed = SeedLayoutBinding(layoutSeedView as ConstraintLayout, btnDone, btnNewSeed, edtSeed, 9)
        requireChildView<ConstraintLayout>(view, R.id.layout_setting)
        val tvEditNegativePrompt = requireChildView<TextView>(view, R.id.tv_edit_negative_prompt)
        val tvLength = requireChildView<TextView>(view, R.id.tv_length)
        val tvNameTheme = requireChildView<TextView>(view, R.id.tv_name_theme)
        requireChildView<TextView>(view, R.id.tv_random)
        val tvRatioValue = requireChildView<TextView>(view, R.id.tv_ratio_value)
        val tvSeedValue = requireChildView<TextView>(view, R.id.tv_seed_value)
        val tvStrengthValue = requireChildView<TextView>(view, R.id.tv_strength_value)
        requireChildView<TextView>(view, R.id.tv_title)
        return EditorItemBinding(
            view as RelativeLayout, btnClear, btnClose, btnContinue, btnFaqs, btnNegativePrompt,
            btnRandomInspiration, btnRatio, btnSeed, btnStrength, btnTheme, btnUploadImage,
            edtGenerate, imgPhoto, imgTheme, layoutKeyboard, layoutNegative, layoutSeed,
            tvEditNegativePrompt, tvLength, tvNameTheme, tvRatioValue, tvSeedValue, tvStrengthValue
        )
    }

    /**
     * Must run after onCreate has read the arguments, because almost every block here branches on
     * resultData, themeData or prompt. Each popup is a PopupWindow built with width -1
     * (MATCH_PARENT), height -2 (WRAP_CONTENT) and focusable true.
     */
    override fun setupViews() {

        KeyboardLayoutHelper.applyAdjustmentForFragment(requireActivity())

        val scaleView = (requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.popup_cfg_scale, null, false)
        requireChildView<TableRow>(scaleView, R.id.layout_arrow)
        val scaleContent = requireChildView<LinearLayout>(scaleView, R.id.layout_content)
        val scaleSeekBar = requireChildView<AppCompatSeekBar>(scaleView, R.id.seekbar_strength)
        requireChildView<TextView>(scaleView, R.id.tv_title)
        val scaleRoot = scaleView as FrameLayout
        val popupWindow = PopupWindow(scaleRoot, -1, -2, true)

        // The scale comes from the edited result if there is one, otherwise from the GenerateData
        // default, and is written back so generateData holds it even if the slider is never
        // touched.
        val scale = resultData?.scale ?: generateData.scale
        binding.tvStrengthValue.text = scale.toString()
        generateData.scale = scale

        // An empty handler makes the content area consume its own taps, so they do not fall
        // through to the root's listener.
        scaleContent.onClick {}
        scaleRoot.setOnClickListener(DismissPopupListener(popupWindow, 0))
        // Maps the scale onto the seek bar with progress = scale × 10 − 10; for example a scale of
        // 7.5 gives 75 − 10 = 65.
        scaleSeekBar.progress = (scale * 10).toInt() - 10
        scaleSeekBar.setOnSeekBarChangeListener(SliderListener(this, 0))
        // Measures the popup with unspecified bounds so its measured size is known before it is
        // first shown.
        scaleRoot.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ), View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        binding.btnStrength.onClick(ShowPopupAction(0, popupWindow, this))

        val uploadView = (requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.popup_upload_image, null, false)
        val btnClearImage = requireChildView<TextView>(uploadView, R.id.btn_clear_image)
        val btnUploadImage = requireChildView<LinearLayout>(uploadView, R.id.btn_upload_image)
        val cardPhoto = requireChildView<CardView>(uploadView, R.id.card_photo)
        val frameContent = requireChildView<ConstraintLayout>(uploadView, R.id.frame_content)
        val frameImage = requireChildView<FrameLayout>(uploadView, R.id.frame_image)
        requireChildView<Guideline>(uploadView, R.id.guideline13)
        requireChildView<Guideline>(uploadView, R.id.guideline17)
        requireChildView<Guideline>(uploadView, R.id.guideline19)
        requireChildView<Guideline>(uploadView, R.id.guideline27)
        requireChildView<Guideline>(uploadView, R.id.guideline4)
        requireChildView<Guideline>(uploadView, R.id.guideline5)
        val imgPhoto = requireChildView<ImageView>(uploadView, R.id.img_photo)
        requireChildView<TableRow>(uploadView, R.id.layout_arrow)
        val layoutHasImage = requireChildView<ConstraintLayout>(uploadView, R.id.layout_has_image)
        requireChildView<TableRow>(uploadView, R.id.layout_height)
        val layoutNoImage = requireChildView<ConstraintLayout>(uploadView, R.id.layout_no_image)
        val seekbarStrength = requireChildView<AppCompatSeekBar>(uploadView, R.id.seekbar_strength)
        requireChildView<TextView>(uploadView, R.id.tv_size_value)
        val tvStrengthValue = requireChildView<TextView>(uploadView, R.id.tv_strength_value)
        requireChildView<TextView>(uploadView, R.id.tv_title)
        importImageBinding = ImportImageBinding(
            uploadView as ConstraintLayout, btnClearImage, btnUploadImage, cardPhoto, frameContent,
            frameImage, imgPhoto, layoutHasImage, layoutNoImage, seekbarStrength, tvStrengthValue
        )

        // An existing result's image is either a content URI, used as is, or a file name resolved
        // inside the app's private directory named after resultData.parentId.
        if (resultData != null && resultData!!.inputImage.isNotEmpty()) {

            generateData.isRatioOriginal = resultData?.isRatioOriginal ?: false
            setInputImage(if (resultData!!.inputImage.startsWith("content://")) resultData!!.inputImage else File(
                ContextWrapper(requireContext().applicationContext).getDir(
                    resultData!!.parentId,
                    Context.MODE_PRIVATE
                ), resultData!!.inputImage
            ).path)
        } else {

            // Without an input image the preview shows a placeholder, and the ratio popup is built
            // at once with zero dimensions; those zeros only reach the Original entry, which
            // showRatioPopup adds only when generateData.inputImage is non-empty.
            Glide.with(this).load(R.drawable.ic_import_image).into(binding.imgPhoto)
            showRatioPopup(0, 0)
        }

        // Strength runs from 0 to 100 and is shown as a percentage.
        importImageBinding.seekbarStrength.max = 100

        // Uses the saved strength only when the edited result had an input image; otherwise it
        // starts at 50, giving "50%" and generateData.strength = 50.0.
        val strength =
            if (resultData?.inputImage?.isNotEmpty() == true) resultData!!.strength?.toInt()!! else 50
        importImageBinding.seekbarStrength.progress = strength
        importImageBinding.tvStrengthValue.text = "$strength%"
        generateData.strength = strength.toFloat()
        importImageBinding.seekbarStrength.setOnSeekBarChangeListener(SliderListener(this, 1))

        val popupImageWindow = PopupWindow(importImageBinding.root, -1, -2, true)
        // Tapping outside the content closes the upload popup; frameContent below swallows its own
        // taps so that taps inside do not close it.
        importImageBinding.root.onClick { popupImageWindow.dismiss() }
        importImageBinding.root.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ), View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        binding.btnUploadImage.onClick(ShowPopupAction(this, popupImageWindow))

        val imageBinding = importImageBinding
        imageBinding.frameContent.onClick {}
        imageBinding.btnUploadImage.onClick(AdvancedFragmentAction(this, 7))
        imageBinding.btnClearImage.onClick(AdvancedDeferredTask(imageBinding, this, 1))

        val themeView = (requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.popup_theme, null, false)
        requireChildView<TableRow>(themeView, R.id.layout_arrow)
        val themeRecycler = requireChildView<MinhRecyclerView>(themeView, R.id.ryc_theme)
        val themeRoot = themeView as ConstraintLayout
        val popupThemeWindow = PopupWindow(themeRoot, -1, -2, true)

        themeRoot.setOnClickListener(PopupClickListener(0))
        themeRoot.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ), View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )

        // Height of the theme grid: for a screen 1080 px wide this is 1080 × 2 / 3 = 720 px on a
        // phone, 1080 / 3 = 360 on a tablet in portrait and 1080 / 4 = 270 on a tablet in
        // landscape.
        val isTablet = resources.getBoolean(R.bool.isTablet)
        val widthPixels = Resources.getSystem().displayMetrics.widthPixels
        val isTabletLandscape = resources.getBoolean(R.bool.isTabletLandscape)
        val layoutParams = themeRecycler.layoutParams
        layoutParams.height = if (isTablet) {
            if (isTabletLandscape) widthPixels / 4 else widthPixels / 3
        } else {
            widthPixels * 2 / 3
        }
        themeRecycler.layoutParams = layoutParams

        // A "no theme" entry is put at index 0, so data.first() below always picks it.
        val data = getThemeList(requireContext())
        data.add(0, ThemeData(name = getString(R.string.txt_no_theme)))

        val adapter = ThemeListAdapter(data, true)
        adapter.themeCallback = PopupSelectCallback(1, popupThemeWindow, this)
        // Two rows that scroll sideways.
        val themeLayoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.HORIZONTAL, false)
        themeRecycler.adapter = adapter
        themeRecycler.layoutManager = themeLayoutManager

        // Theme priority: the edited result's themeId, then the THEME_DATA argument, then the "no
        // theme" entry. If resultData is set but no theme matches its id, no theme is applied here
        // and generateData's theme fields keep their defaults.
        if (resultData != null) {

            val item = data.find {

                it.id == resultData!!.themeId
            }

            if (item != null) {

                applyTheme(item)
                themeRecycler.scrollToPosition(data.indexOf(item))
            }
        } else if (themeData != null) {

            val item = themeData!!

            applyTheme(item)
            themeRecycler.scrollToPosition(data.indexOfFirst { itemFirst -> itemFirst.id == themeData!!.id })
        } else {

            applyTheme(data.first())
        }

        binding.btnTheme.onClick(ShowPopupAction(3, popupThemeWindow, this))

        binding.layoutNegative.root.onClick {}

        // The negative prompt label shows the saved text, or a "tap to edit" prompt when the saved
        // text is empty; the edit field and generateData get the raw value.
        if (resultData != null) {

            binding.tvEditNegativePrompt.text = resultData!!.negativePrompt.ifEmpty {

                context?.getString(R.string.txt_tap_to_edit) ?: "Tap to Edit"
            }
            (binding.layoutNegative.edtNegative as CustomEditText).setText(resultData!!.negativePrompt)

            generateData.negativePrompt = resultData!!.negativePrompt
        }

        val negativeBinding = binding.layoutNegative
        (negativeBinding.edtNegative as CustomEditText).onCancelTextInput = AdvancedCallback(this, 1)
        (negativeBinding.imageButton as ImageView).onClick(AdvancedFragmentAction(this, 0))
        (negativeBinding.secondTextButton as TextView).onClick(AdvancedFragmentAction(this, 1))
        (negativeBinding.firstTextButton as TextView).onClick(AdvancedFragmentAction(this, 2))

        binding.layoutSeed.root.onClick {}

        // The seed is the saved one when editing, otherwise a random value in the range 0 to
        // Int.MAX_VALUE − 1; New Seed below draws again from the same range.
        if (resultData != null) {

            (binding.layoutSeed.edtSeed as CustomEditText).setText(resultData!!.seed.toString())
        } else {

            (binding.layoutSeed.edtSeed as CustomEditText).setText(Random().nextInt(Int.MAX_VALUE).toString())
        }

        (binding.layoutSeed.edtSeed as CustomEditText).moveCursorToEnd()
        // Reads the seed back from the field, so generateData.seed and the label match exactly
        // what the field shows.
        generateData.seed = (binding.layoutSeed.edtSeed as CustomEditText).text.toString().toLong()
        binding.tvSeedValue.text = generateData.seed.toString()

        val seedBinding = binding.layoutSeed
        (seedBinding.edtSeed as CustomEditText).onCancelTextInput = AdvancedCallback(this, 2)
        (seedBinding.btnNewSeed as TextView).onClick {

            (seedBinding.edtSeed as CustomEditText).setText(Random().nextInt(Int.MAX_VALUE).toString())
        }
        (seedBinding.btnDone as ImageView).onClick(AdvancedDeferredTask(0, this, seedBinding))

        // Gives the prompt field a fixed shared-element transition name.
        ViewCompat.setTransitionName(binding.edtGenerate, "EDT_GENERATE")
        // The PROMPT_VALUE argument is applied first and then replaced by the edited result's
        // prompt when there is one, so resultData wins.
        binding.edtGenerate.setText(prompt)
        generateData.prompt = prompt

        if (resultData != null) {

            binding.edtGenerate.setText(resultData!!.prompt)
            generateData.prompt = resultData!!.prompt
        }
        updatePromptCount()

        binding.edtGenerate.onClick(AdvancedFragmentAction(this, 3))

        // Sets the button label together with adjustType: "Generate" and CONTINUE for a new
        // generation, "Apply" and APPLY when editing a result.
        binding.btnContinue.text = if (resultData == null) {

            adjustType = AdjustType.CONTINUE
            context?.getString(R.string.txt_tab_generate) ?: "Generate"
        } else {

            adjustType = AdjustType.APPLY
            "Apply"
        }

        val rootBinding = binding
        // An empty handler keeps taps on the screen background from reaching views underneath.
        rootBinding.root.onClick {}
        rootBinding.btnClose.onClick(AdvancedFragmentAction(this, 6))
        rootBinding.btnClear.onClick(AdvancedFragmentAction(this, 8))
        rootBinding.btnRandomInspiration.onClick(AdvancedDeferredTask(rootBinding, this, 2))
        rootBinding.btnFaqs.onClick(AdvancedFragmentAction(this, 9))
        rootBinding.btnNegativePrompt.onClick(AdvancedFragmentAction(this, 10))
        rootBinding.btnSeed.onClick(AdvancedFragmentAction(this, 11))
        rootBinding.btnContinue.onClick(AdvancedFragmentAction(this, 12))

        // Both observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and added again with each new view.
        generateViewModel.generateLiveData.observe(
            viewLifecycleOwner,
            Observer(AdvancedCallback(this, 4))
        )

        // Subscription status and pending purchase state are observed together through one
        // combined LiveData.
        settingsViewModel.statusLiveData.combineLiveData(settingsViewModel.pendingPurchaseLiveData)
            .observe(
                viewLifecycleOwner,
                Observer(AdvancedCallback(this, 0))
            )
    }

    /**
     * Shows the current prompt length against 500, for example 12 characters gives "12/500"; it
     * only displays the count and does not cut the text.
     */
    fun updatePromptCount() {

        val length = binding.edtGenerate.text.toString().length
        binding.tvLength.text = "$length/500"
    }

    /**
     * Copies the chosen ratio's pixel size and Original flag into generateData and shows its
     * display name.
     */
    fun applyRatio(ratio: RatioData) {

        binding.tvRatioValue.text = ratio.nameValue.toString()

        generateData.width = ratio.ratioWidth
        generateData.height = ratio.ratioHeight
        generateData.isRatioOriginal = ratio.isOriginal
    }

    /**
     * Stores the theme as the current one and copies its id, model name and prompt into
     * generateData.
     */
    fun applyTheme(themeItem: ThemeData) {

        themeData = themeItem

        // A theme without an image URL shows the default theme icon; disk caching is off, so the
        // image is fetched again on each apply.
        Glide.with(this).load(
            themeItem.image.ifEmpty { R.drawable.ic_theme }
        ).diskCacheStrategy(DiskCacheStrategy.NONE).into(binding.imgTheme)

        binding.tvNameTheme.text = themeItem.name

        generateData.themeId = themeItem.id
        generateData.modelName = themeItem.modelName
        generateData.promptTheme = themeItem.prompt
    }

    /**
     * Shows the image in both the screen preview and the upload popup, and switches the popup to
     * its has-image layout.
     */
    fun setInputImage(path: String) {
        // Only content URIs are stored directly. For a file path, generateData keeps
        // resultData.inputImage, the bare file name, while Glide below loads the full path, so the
        // stored value matches the form saved in the result.
        generateData.inputImage = if (path.startsWith("content://")) path else resultData?.inputImage.orEmpty()
        importImageBinding.layoutHasImage.visibility = View.VISIBLE
        importImageBinding.layoutNoImage.visibility = View.GONE

        // Besides the two previews, the image is also loaded as a bitmap into an ImageLoadTarget
        // holding this fragment, with disk caching off.
        Glide.with(requireContext()).asBitmap().load(path).diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(ImageLoadTarget(this@AdvancedFragment))

        Glide.with(requireContext()).load(path).into(binding.imgPhoto)
        Glide.with(requireContext()).load(path).into(importImageBinding.imgPhoto)
    }

    /**
     * Tries the gallery pick intent first. If no activity can handle it, a GET_CONTENT chooser is
     * opened instead, with the pick intent also offered as an initial choice. Any other launch
     * error is only printed.
     */
    fun openImagePicker() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"

        try {

            imagePickerLauncher.launch(intent)
        } catch (_: ActivityNotFoundException) {

            val intentChooser = Intent(Intent.ACTION_GET_CONTENT)
            intentChooser.type = "image/*"

            val chooserIntent = Intent.createChooser(intentChooser, "Select Image")
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(intent))

            imagePickerLauncher.launch(chooserIntent)

        } catch (e: Exception) {

            e.printStackTrace()
        }
    }

    /**
     * Returns silently when the fragment is detached or its activity is finishing; the ratio
     * button then keeps whatever popup it had before.
     */
    fun showRatioPopup(width: Int, height: Int) {
        if (context == null) return

        if (activity?.isFinishing == true) return

        val currentActivity = activity ?: return
        val inflater = currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val ratioView = inflater.inflate(R.layout.popup_ratio, null, false)
        requireChildView<TableRow>(ratioView, R.id.layout_arrow)
        val ratioContent = requireChildView<LinearLayout>(ratioView, R.id.layout_content)
        val ratioRecycler: RecyclerView = requireChildView<MinhRecyclerView>(ratioView, R.id.ryc_ratio)
        val ratioRoot = ratioView as ConstraintLayout
        val popup = PopupWindow(ratioRoot, -1, -2, true)

        ratioRoot.setOnClickListener(DismissPopupListener(popup, 1))
        ratioContent.onClick {}
        ratioRoot.measure(
            View.MeasureSpec.makeMeasureSpec(0, 0),
            View.MeasureSpec.makeMeasureSpec(0, 0)
        )
        // Each call rebuilds the list from scratch, so an Original entry is never added twice.
        ratioList = getRatioList(context?.getString(R.string.txt_square) ?: "Square")

        if (generateData.inputImage.isNotEmpty()) {
            // Original carries the image's own width and height, passed in as the arguments, and
            // is marked isOriginal.
            ratioList.add(0, RatioData("Original", "Original", R.drawable.ic_original, width, height, true))
        }

        val ratioAdapter = RatioAdapter(ratioList)
        // Selection rule: with an input image and isRatioOriginal set, the first entry, which is
        // Original, is chosen. Otherwise an edited result is matched by exact width/height
        // quotient, with Original excluded; for example 768 by 1024 gives 0.75. A new generation
        // picks the entry whose quotient is 0.75, such as a 3 by 4 entry if the list has one.
        val initiallySelectedRatio = if (generateData.inputImage.isEmpty() || !generateData.isRatioOriginal) {

            if (resultData != null) {

                ratioList.filter { itemIFR -> !itemIFR.isOriginal }.find { itemIFR ->

                    (itemIFR.ratioWidth.toFloat() / itemIFR.ratioHeight) ==
                        (resultData!!.width.toFloat() / resultData!!.height)
                }
            } else {

                ratioList.find {

                    (it.ratioWidth.toFloat() / it.ratioHeight) == (0.75f)
                }
            }
        } else {

            ratioList.first()
        }

        // When nothing matches, no ratio is applied and no entry is marked, so generateData keeps
        // its previous width and height.
        if (initiallySelectedRatio != null) {
            applyRatio(initiallySelectedRatio)
            val items = ratioAdapter.ratioList
            // Finds the chosen entry in the adapter's list by name, then marks it and redraws only
            // that row.
            ratioAdapter.selectedIndex = items.indexOfFirst { itemIFR -> itemIFR.name == initiallySelectedRatio.name }
            items[ratioAdapter.selectedIndex].isSelected = true
            ratioAdapter.notifyItemChanged(ratioAdapter.selectedIndex)
        }

        ratioAdapter.selectionHandler = PopupSelectCallback(0, popup, this)

        // Orientation 0 is horizontal, so the ratio options scroll sideways.
        val layoutManager = LinearLayoutManager(currentActivity, 0, false)
        ratioRecycler.adapter = ratioAdapter
        ratioRecycler.layoutManager = layoutManager
        binding.btnRatio.onClick(ShowPopupAction(1, popup, this))
    }

    /**
     * Runs before the view is created, so resultData, prompt, isOnboarding and themeData are set
     * before setupViews reads them. Missing keys leave nulls, an empty prompt and false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { arguments ->
            resultData = arguments.getSerializable("RESULT_DATA") as? ResultData
            prompt = arguments.getString("PROMPT_VALUE", "")
            isOnboarding = arguments.getBoolean("IS_ONBOARDING", false)
            themeData = arguments.getSerializable("THEME_DATA") as? ThemeData
        }
    }

    // Finds a required child view, failing with the missing id's resource name like generated view bindings
    private fun <T : View> requireChildView(parent: View, id: Int): T =
        ViewBindings.findChildViewById<T>(parent, id)
            ?: throw NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))

    companion object {

        /**
         * Opens the result screen for a new generation, or hands the adjusted data back to the
         * preview screen and closes this one.
         */
        @JvmStatic
        fun AdvancedFragment.continueGeneration(isFromResultView: Boolean = false, isClose: Boolean = false) {

            // Shows the empty-prompt warning and stops only when the prompt text and input image
            // are both empty while a theme id is set.
            if (binding.edtGenerate.text.toString().isEmpty() && generateData.inputImage.isEmpty() && generateData.themeId.isNotEmpty()) {

                showEmptyPromptWarning(requireContext())
                return
            }

            hideLoading()

            // CONTINUE creates a ResultFragment from generateData and adds it through the parent
            // AdvanceMainFragment. Its second argument is true only when coming from the result
            // view without closing.
            if (adjustType == AdjustType.CONTINUE) {

                ResultFragment.newInstance(
                    generateData,
                    isFromResultView && !isClose
                ).also { resultFrg ->

                    resultFrg.onProcessStart = AdvancedResultCallback(this, isClose, 0)

                    // Both process callbacks receive isClose and this fragment.
                    resultFrg.onProcessEnd = AdvancedResultCallback(isClose, this)
                }.also {

                    (parentFragment as? AdvanceMainFragment)?.addFragment(it)
                }
            } else {

                // APPLY passes generateData, the original resultData and isOnboarding to the
                // listener, treated as a PreviewDiscoverFragment, then leaves this screen.
                listener?.also {

                    (it as PreviewDiscoverFragment).applyGenerateData(
                        generateData,
                        resultData,
                        isOnboarding,
                        false,
                        isClose
                    )
                }

                (parentFragment as? AdvanceMainFragment)?.let {

                    // Pops the back stack of the manager holding the parent AdvanceMainFragment,
                    // and does so only when the parent is one.
                    it.parentFragmentManager.popBackStack()
                }
            }
        }
    }
}
