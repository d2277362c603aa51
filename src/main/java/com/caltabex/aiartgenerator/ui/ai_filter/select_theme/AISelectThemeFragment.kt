/*
 * Shows one art theme as a before/after comparison, lets the user pick a photo and a strength, and
 * then starts generation from those choices. onCreate reads the position and the ThemeData from
 * the arguments and sets up the shared-element transitions. setupViews reads both of those values
 * to fill the comparison view and the fixed generation settings. setImage and the strength popup
 * add the user's choices to the same GenerateData instance. showResult gives that instance a fresh
 * seed and passes it to ResultFragment. Button taps and LiveData changes go through
 * SelectThemeAction and SelectThemeCallback objects, and each one is told apart by an integer tag.
 */
package com.caltabex.aiartgenerator.ui.ai_filter.select_theme

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TableRow
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.room.ThreeTargetAction
import androidx.transition.TransitionInflater
import androidx.viewbinding.ViewBindings

import app.advanced.AdvancedDeferredTask
import app.advanced.DismissPopupListener
import app.advanced.FunctionObserver
import app.billing.SubscriptionViewModel
import app.binding.ConstraintVariantBinding
import databinding.FragmentAiSelectThemeBinding
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment
import select.SelectImageViewModel
import app.ui.select.SelectThemeAction
import app.ui.select.SelectThemeCallback
import select.StrengthSeekBarListener
import app.subscription.ActivityHelper
import app.util2.AppUtils.bindClickAction
import app.util2.AppUtils.combineLiveData
import app.util2.AppUtils.getSerializableCompat
import app.util2.AppUtils.loadAssetBitmap
import app.util2.AppUtils.scaleToFit
import app.util2.AppUtils.setVisibilityAnimated
import app.util2.AppUtils.standardInterpolator

import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ThemeData
import com.caltabex.aiartgenerator.ui.custom.ai_editor.compare_ai.LayoutCompareAI

import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fragment builds its own binding by hand and checks that every required view id is present,
 * so a layout that lacks one fails at inflation with the name of that id.
 */
class AISelectThemeFragment : BaseFragment<FragmentAiSelectThemeBinding>() {

    /**
     * Stays null when there are no arguments or when they hold no "THEME_FILTER" entry. In that
     * case setupViews leaves the comparison images, the theme name and the theme-derived
     * generation fields unset.
     */
    var theme: ThemeData? = null
    /**
     * Supplies the status, pending-purchase and product-details LiveData that setupViews observes.
     */
    val themeViewModel: SubscriptionViewModel by viewModels()
    val generateViewModel: SelectImageViewModel by viewModels()
    /**
     * One shared request object. setupViews writes the strength, prompt, scale, theme id and model
     * name. setImage writes the input image and its size. showResult writes the seed and then
     * passes the object to ResultFragment.
     */
    val generateData = GenerateData()
    var isImageSelected = false
    /**
     * Used only to build the transition name "theme_$position". The shared-element transition
     * pairs views by that name, so it has to match the name on the view this fragment animates
     * from.
     */
    var position = 0

    /**
     * Registered as a property initializer, so registration happens while the fragment is
     * constructed, before it is created, which registerForActivityResult requires. The picker's
     * result goes to ImageResultCallback together with this fragment.
     */
    val photoPickerLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ImageResultCallback(this)
    )

    /**
     * Returns a binding only when every required view is found. Otherwise it falls through the
     * nested checks to the exception at the end.
     */
    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentAiSelectThemeBinding {
        // attachToRoot is false, so the caller decides where the returned root is attached.
        val view = inflater.inflate(R.layout.fragment_ai_select_theme, container, false)
        // Each required view is looked up in turn; the id of the first missing one is reported
        var id = R.id.btn_clear
        val btnClear = ViewBindings.findChildViewById<LinearLayout>(view, id)
        if (btnClear != null) {
            id = R.id.btn_close
            val btnClose = ViewBindings.findChildViewById<FrameLayout>(view, id)
            if (btnClose != null) {
                id = R.id.btn_generate
                val btnGenerate = ViewBindings.findChildViewById<ConstraintLayout>(view, id)
                if (btnGenerate != null) {
                    id = R.id.btn_select_photo
                    val btnSelectPhoto = ViewBindings.findChildViewById<ConstraintLayout>(view, id)
                    if (btnSelectPhoto != null) {
                        id = R.id.btn_strength
                        val btnStrength = ViewBindings.findChildViewById<LinearLayout>(view, id)
                        if (btnStrength != null) {
                            id = R.id.card_image
                            val cardImage = ViewBindings.findChildViewById<MaterialCardView>(view, id)
                            if (cardImage != null) {
                                id = R.id.card_photo
                                val cardPhoto = ViewBindings.findChildViewById<MaterialCardView>(view, id)
                                if (cardPhoto != null) {
                                    // Guidelines are optional views
                                    ViewBindings.findChildViewById<Guideline>(view, R.id.guideline1)
                                    ViewBindings.findChildViewById<Guideline>(view, R.id.guideline2)
                                    ViewBindings.findChildViewById<Guideline>(view, R.id.guideline78)
                                    ViewBindings.findChildViewById<Guideline>(view, R.id.guideline79)
                                    id = R.id.img_photo
                                    val imgPhoto = ViewBindings.findChildViewById<ImageView>(view, id)
                                    if (imgPhoto != null) {
                                        id = R.id.layout_advance
                                        // layout_advance only has to exist. It is not passed into
                                        // the binding.
                                        if (ViewBindings.findChildViewById<TableRow>(view, id) != null) {
                                            id = R.id.layout_compare
                                            val layoutCompare =
                                                ViewBindings.findChildViewById<LayoutCompareAI>(view, id)
                                            if (layoutCompare != null) {
                                                id = R.id.layout_generate
                                                val layoutGenerate =
                                                    ViewBindings.findChildViewById<ConstraintLayout>(view, id)
                                                if (layoutGenerate != null) {
                                                    id = R.id.layout_select_photo
                                                    val layoutSelectPhoto =
                                                        ViewBindings.findChildViewById<ConstraintLayout>(view, id)
                                                    if (layoutSelectPhoto != null) {
                                                        id = R.id.tv_name_theme
                                                        val tvNameTheme =
                                                            ViewBindings.findChildViewById<TextView>(view, id)
                                                        if (tvNameTheme != null) {
                                                            id = R.id.tv_strength_value
                                                            val tvStrengthValue =
                                                                ViewBindings.findChildViewById<TextView>(view, id)
                                                            if (tvStrengthValue != null) {
                                                                // The root is cast to ConstraintLayout, so a layout
                                                                // whose top element is another type throws
                                                                // ClassCastException here rather than the
                                                                // missing-view error.
                                                                return FragmentAiSelectThemeBinding(
                                                                    view as ConstraintLayout,
                                                                    btnClear,
                                                                    btnClose,
                                                                    btnGenerate,
                                                                    btnSelectPhoto,
                                                                    btnStrength,
                                                                    cardImage,
                                                                    cardPhoto,
                                                                    imgPhoto,
                                                                    layoutCompare,
                                                                    layoutGenerate,
                                                                    layoutSelectPhoto,
                                                                    tvNameTheme,
                                                                    tvStrengthValue
                                                                )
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
                    }
                }
            }
        }
        // id still holds the last id that was tried, which is the one that failed. For example, if
        // card_photo is absent, the message names card_photo even though the earlier lookups
        // succeeded.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Builds the strength popup first, then fills in the theme data and wires up the buttons and
     * observers. It returns early only when every popup view is found.
     */
    override fun setupViews() {
        val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The popup is inflated with a null parent, so the width and height are given explicitly
        // to PopupWindow below.
        val view = inflater.inflate(R.layout.popup_strength_filter, null, false)
        var id = R.id.frame_content
        val frameContent = ViewBindings.findChildViewById<LinearLayout>(view, id)
        if (frameContent != null) {
            id = R.id.guideline13
            // These guidelines, layout_arrow, layout_has_image, layout_height and tv_title are
            // checked for presence only. Just frameContent and the seek bar are kept in the
            // binding.
            if (ViewBindings.findChildViewById<Guideline>(view, id) != null) {
                id = R.id.guideline27
                if (ViewBindings.findChildViewById<Guideline>(view, id) != null) {
                    id = R.id.guideline78
                    if (ViewBindings.findChildViewById<Guideline>(view, id) != null) {
                        id = R.id.guideline79
                        if (ViewBindings.findChildViewById<Guideline>(view, id) != null) {
                            id = R.id.layout_arrow
                            if (ViewBindings.findChildViewById<ConstraintLayout>(view, id) != null) {
                                id = R.id.layout_has_image
                                if (ViewBindings.findChildViewById<ConstraintLayout>(view, id) != null) {
                                    id = R.id.layout_height
                                    if (ViewBindings.findChildViewById<TableRow>(view, id) != null) {
                                        id = R.id.seekbar_strength
                                        val seekbarStrength =
                                            ViewBindings.findChildViewById<AppCompatSeekBar>(view, id)
                                        if (seekbarStrength != null) {
                                            id = R.id.tv_title
                                            if (ViewBindings.findChildViewById<TextView>(view, id) != null) {
                                                val bindingFilter = ConstraintVariantBinding(
                                                    view as ConstraintLayout,
                                                    frameContent,
                                                    seekbarStrength
                                                )
                                                // The last argument makes the popup focusable, so it
                                                // takes input focus while it is shown.
                                                val popupStrength = PopupWindow(
                                                    bindingFilter.root,
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                                    true
                                                )

                                                // A tap on the popup's root goes to
                                                // DismissPopupListener together with the popup.
                                                bindingFilter.root.setOnClickListener(
                                                    DismissPopupListener(popupStrength, 4)
                                                )
                                                // Binds a no-op action so the content area handles
                                                // its own taps. Only taps outside it reach the
                                                // root's listener.
                                                bindingFilter.frameContent.bindClickAction {}

                                                // Measures the popup with no size limits, so its
                                                // measured width and height are known before it is
                                                // first shown.
                                                bindingFilter.root.measure(
                                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                                                )

                                                // The seek bar runs from 0 to 100 and starts at 50.
                                                // The strength is set to the same value as a float,
                                                // 50 to 50.0f, so the request matches the thumb even
                                                // if the user never moves it.
                                                bindingFilter.seekbarStrength.max = 100
                                                bindingFilter.seekbarStrength.progress = 50
                                                generateData.strength = 50.0f

                                                // Changes to the slider go to
                                                // StrengthSeekBarListener, which receives this
                                                // fragment.
                                                bindingFilter.seekbarStrength.setOnSeekBarChangeListener(
                                                    StrengthSeekBarListener(this, 0)
                                                )

                                                // The strength button gets the popup, tag 4, this
                                                // fragment and the popup binding, and
                                                // ThreeTargetAction uses these to handle the tap.
                                                binding.btnStrength.bindClickAction(
                                                    ThreeTargetAction(popupStrength, 4, this, bindingFilter)
                                                )

                                                // The enter transition is held until the comparison
                                                // bitmaps below are set.
                                                // startPostponedEnterTransition inside the theme
                                                // block releases it, so the animation begins with
                                                // the images in place.
                                                postponeEnterTransition()
                                                ViewCompat.setTransitionName(binding.cardImage, "theme_$position")
                                                theme?.let {
                                                    // Both bitmaps come from the theme's asset paths. If
                                                    // the fragment has no context, both stay null.
                                                    val before: Bitmap? =
                                                        context?.let { context -> loadAssetBitmap(context, it.before) }
                                                    val after: Bitmap? =
                                                        context?.let { context -> loadAssetBitmap(context, it.after) }
                                                    // The comparison view is filled only when both
                                                    // bitmaps load. If either one fails, the view keeps
                                                    // whatever it showed before.
                                                    if (after != null && before != null) {
                                                        binding.layoutCompare.apply {
                                                            // The "after" bitmap is used both as the overlay
                                                            // result and as the mask. Each rect covers its whole
                                                            // bitmap; for example, a 512x768 image gives Rect(0,
                                                            // 0, 512, 768).
                                                            overlayView.mBitmapResult = after
                                                            compareView.sourceBitmap = before
                                                            compareView.srcRect =
                                                                Rect(0, 0, before.width, before.height)
                                                            compareView.maskBitmap = after
                                                            compareView.maskRect =
                                                                Rect(0, 0, after.width, after.height)
                                                            // The fields are assigned directly, so a redraw has
                                                            // to be requested for them to appear.
                                                            compareView.invalidate()
                                                        }
                                                    }
                                                    startPostponedEnterTransition()
                                                    binding.tvNameTheme.text = it.name
                                                    generateData.promptTheme = it.prompt
                                                    // The theme's cfgScale is converted to a float; for
                                                    // example, 7 becomes 7.0f.
                                                    generateData.scale = it.cfgScale.toFloat()
                                                    generateData.themeId = it.id
                                                    generateData.modelName = it.modelName
                                                }

                                                // A no-op action on the root makes it consume taps
                                                // on empty areas, so those taps are not passed to
                                                // views beneath this fragment.
                                                binding.root.bindClickAction {}

                                                // Clearing is handled by AdvancedDeferredTask with
                                                // tag 6, which receives the binding and this
                                                // fragment.
                                                binding.btnClear.bindClickAction(
                                                    AdvancedDeferredTask(6, binding, this)
                                                )

                                                // Generate, select photo and close all use
                                                // SelectThemeAction, told apart by tags 2, 3 and 4.
                                                binding.btnGenerate.bindClickAction(SelectThemeAction(this, 2))

                                                binding.btnSelectPhoto.bindClickAction(SelectThemeAction(this, 3))

                                                binding.btnClose.bindClickAction(SelectThemeAction(this, 4))

                                                // Observing with viewLifecycleOwner removes the
                                                // observer when the view is destroyed, so callbacks
                                                // never touch a binding whose view is gone.
                                                generateViewModel.imageLiveData.observe(
                                                    viewLifecycleOwner,
                                                    FunctionObserver(SelectThemeCallback(this, 1))
                                                )

                                                // The status and pending-purchase streams are merged
                                                // into one LiveData, and every change in the result
                                                // goes to callback 2.
                                                combineLiveData(
                                                    themeViewModel.statusLiveData,
                                                    themeViewModel.pendingPurchaseLiveData
                                                ).observe(
                                                    viewLifecycleOwner,
                                                    FunctionObserver(SelectThemeCallback(this, 2))
                                                )

                                                // Reading the Lazy's value creates the
                                                // product-details LiveData the first time it is
                                                // accessed.
                                                themeViewModel.productDetailsLazy.value.observe(
                                                    viewLifecycleOwner,
                                                    FunctionObserver(SelectThemeCallback(this, 3))
                                                )
                                                // Leaves before the throw below, which is reached
                                                // only when one of the popup's views is missing.
                                                return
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
        // Reports the popup view that failed, in the same way as createBinding.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Reads the arguments and prepares the transitions. setupViews depends on the position and
     * theme set here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // When the arguments exist but have no "POSITION" key, the position becomes -1. When
            // there are no arguments at all, it stays 0.
            position = it.getInt("POSITION", -1)
            theme = it.getSerializableCompat("THEME_FILTER", ThemeData::class.java)
        }
        // The enter and return transitions are inflated as two separate objects from the same
        // resource, and each is given standardInterpolator.
        val changeImageTransform = TransitionInflater.from(requireContext()).inflateTransition(R.transition.change_image_transform)
        changeImageTransform?.interpolator = standardInterpolator
        sharedElementEnterTransition = changeImageTransform
        val changeImageReturnTransform = TransitionInflater.from(requireContext()).inflateTransition(R.transition.change_image_transform)
        changeImageReturnTransform?.interpolator = standardInterpolator
        sharedElementReturnTransition = changeImageReturnTransform
    }

    /**
     * Loads the picked image, shows it in the photo card, switches the bottom area from photo
     * selection to generate, and records the image in generateData.
     */
    fun setImage(image: String) {
        // lifecycleScope launches on the main thread, so everything after the IO block updates
        // views on the main thread.
        lifecycleScope.launch {
            try {
                val uri = Uri.parse(image)
                val options = withContext(Dispatchers.IO) {
                    // submit().get() blocks until the bitmap is decoded. Glide does not allow that
                    // call on the main thread, which is why it runs on Dispatchers.IO.
                    Glide.with(this@AISelectThemeFragment).asBitmap().load(uri).submit().get()
                }
                // The loaded bitmap goes through scaleToFit with 2480. The card ratio and the
                // stored width and height come from that result.
                val scaledBitmap = scaleToFit(options, 2480)
                // ConstraintLayout reads a plain number as width divided by height. For example, a
                // 1240x2480 bitmap gives "0.5", so the card is half as wide as it is tall.
                val ratio = scaledBitmap.width.toFloat() / scaledBitmap.height
                (binding.cardPhoto.layoutParams as? ConstraintLayout.LayoutParams)?.dimensionRatio = ratio.toString()
                binding.imgPhoto.setImageBitmap(scaledBitmap)
                // The photo-selection layout is hidden and the generate layout is shown, both with
                // animation.
                setVisibilityAnimated(binding.layoutSelectPhoto, View.GONE)
                setVisibilityAnimated(binding.layoutGenerate, View.VISIBLE)
                // generateData is updated only for a non-empty image string.
                if (image.isNotEmpty()) {
                    generateData.inputImage = image
                    // Marks the request as using the photo's own ratio, with the scaled bitmap's
                    // size as the output size.
                    generateData.isRatioOriginal = true
                    generateData.width = scaledBitmap.width
                    generateData.height = scaledBitmap.height
                }
            } catch (e: Exception) {
                // Any failure, whether in parsing, loading or the UI update, is printed and the
                // rest of the block is skipped.
                e.printStackTrace()
            }
        }
    }

    /**
     * Starts generation with the current generateData. isOnCanvas and regenerate only affect the
     * flag and the callbacks passed to ResultFragment.
     */
    fun showResult(
        isOnCanvas: Boolean = false,
        regenerate: Boolean = false
    ) {
        activity?.let {
            ActivityHelper.setFreeMode(it, false)
        }
        // Every call draws a new seed in the range 0 to Int.MAX_VALUE - 1, so regenerating with
        // the same settings still sends a different seed.
        generateData.seed = Random().nextInt(Int.MAX_VALUE).toLong()
        // The flag is true only for isOnCanvas = true with regenerate = false. For example, (true,
        // false) gives true, (true, true) gives false, and the defaults give false.
        val resultFragment = ResultFragment.newInstance(generateData, isOnCanvas && !regenerate)
        // Both the start and end callbacks receive the regenerate value and this fragment.
        resultFragment.onProcessStart = SelectThemeCallback(this, regenerate, 0)
        resultFragment.onProcessEnd = SelectThemeCallback(regenerate, this)
        // Uses BaseFragment's addFragment to show the result fragment.
        addFragment(resultFragment)
    }
}
