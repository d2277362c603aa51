/*
 * Builds an ImageGridBinding from fragment_ai_editor_main by checking each child view in turn.
 * setupViews then observes two pairs of billing data, each merged with combineLiveData and handed
 * to a SubscribeCallback (kinds 1 and 2). The screen starts in the locked arrangement, and the two
 * panels are wired to EditorMainCallback kinds 0 and 1. openImagePicker sends picker intents
 * through pickImageLauncher, whose result goes to PickImageResultCallback. setLoadingState
 * switches the views between the locked and unlocked arrangements.
 */
package com.caltabex.aiartgenerator.ui.ai_editor_main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView

import ui.editor.actions.EditorMainCallback
import ui.editor.actions.SubscribeCallback
import ui.editor.actions.PickImageResultCallback

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings

import app.billing.SubscriptionViewModel

import app.binding.ImageGridBinding

import app.advanced.FunctionObserver

import com.caltabex.aiartgenerator.AiArtApplication
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment

import app.util2.AppUtils.bindClickAction
import app.util2.AppUtils.combineLiveData

class AiEditorMainFragment : BaseFragment<ImageGridBinding>() {
    /**
     * AndroidX requires result launchers to be registered before the fragment is created, so this
     * runs at field initialisation and not in setupViews.
     */
    val pickImageLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        PickImageResultCallback(this)
    )
    /**
     * The viewModels() delegate scopes this SubscriptionViewModel to the fragment and creates it
     * on first access, which happens in setupViews.
     */
    val viewModel: SubscriptionViewModel by viewModels()
    /**
     * Inflates without attaching to the container (attachToParent is false). It then checks the
     * required views in a fixed order and throws on the first one missing.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ImageGridBinding {
        val view = inflater.inflate(R.layout.fragment_ai_editor_main, container, false)
        // id of the first required view missing from the layout
        var missingId = R.id.btn_upgrade
        // Each required lookup first sets missingId, then leaves the block through return@run if
        // the view is null. Keep that order, or the error will name the wrong view.
        run {
            // If this first view is absent, missingId still holds its initial btn_upgrade value,
            // so the error names the right view.
            val upgradeButton = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.btn_upgrade) ?: return@run
            missingId = R.id.btn_upload_image
            val uploadButton = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.btn_upload_image) ?: return@run
            // optional views, looked up but not kept
            ViewBindings.findChildViewById<Guideline>(view, R.id.guideline1)
            ViewBindings.findChildViewById<Guideline>(view, R.id.guideline2)
            // The four lock icons checked from here are passed, in expand, fill, replace, upscale
            // order, as ImageGridBinding's fourth to seventh arguments.
            missingId = R.id.ic_lock_ai_expand
            val lockExpand = ViewBindings.findChildViewById<ImageView>(view, R.id.ic_lock_ai_expand) ?: return@run
            missingId = R.id.ic_lock_ai_fill
            val lockFill = ViewBindings.findChildViewById<ImageView>(view, R.id.ic_lock_ai_fill) ?: return@run
            missingId = R.id.ic_lock_ai_replace
            val lockReplace = ViewBindings.findChildViewById<ImageView>(view, R.id.ic_lock_ai_replace) ?: return@run
            missingId = R.id.ic_lock_ai_upscale
            val lockUpscale = ViewBindings.findChildViewById<ImageView>(view, R.id.ic_lock_ai_upscale) ?: return@run
            missingId = R.id.img_tool_ai_expand
            // This view and the ones up to tv_title_ai_upscale must exist, but only the nine
            // passed to ImageGridBinding are kept.
            ViewBindings.findChildViewById<ImageView>(view, R.id.img_tool_ai_expand) ?: return@run
            missingId = R.id.img_tool_ai_fill
            ViewBindings.findChildViewById<ImageView>(view, R.id.img_tool_ai_fill) ?: return@run
            missingId = R.id.img_tool_ai_replace
            ViewBindings.findChildViewById<ImageView>(view, R.id.img_tool_ai_replace) ?: return@run
            missingId = R.id.img_tool_ai_upscale
            ViewBindings.findChildViewById<ImageView>(view, R.id.img_tool_ai_upscale) ?: return@run
            missingId = R.id.layout_button
            ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.layout_button) ?: return@run
            // This lookup leaves missingId unchanged, so a missing layout_future_preview never
            // fails binding.
            ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_future_preview)
            missingId = R.id.layout_text_unlock
            val unlockLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_text_unlock) ?: return@run
            missingId = R.id.layout_toolbar
            ViewBindings.findChildViewById<TableRow>(view, R.id.layout_toolbar) ?: return@run
            missingId = R.id.tv_sub_ai_expand
            ViewBindings.findChildViewById<TextView>(view, R.id.tv_sub_ai_expand) ?: return@run
            missingId = R.id.tv_sub_ai_fill
            ViewBindings.findChildViewById<TextView>(view, R.id.tv_sub_ai_fill) ?: return@run
            missingId = R.id.tv_sub_ai_replace
            ViewBindings.findChildViewById<TextView>(view, R.id.tv_sub_ai_replace) ?: return@run
            missingId = R.id.tv_sub_ai_upscale
            ViewBindings.findChildViewById<TextView>(view, R.id.tv_sub_ai_upscale) ?: return@run
            missingId = R.id.tv_title
            val titleView = ViewBindings.findChildViewById<TextView>(view, R.id.tv_title) ?: return@run
            missingId = R.id.tv_title_ai_expand
            ViewBindings.findChildViewById<TextView>(view, R.id.tv_title_ai_expand) ?: return@run
            missingId = R.id.tv_title_ai_fill
            ViewBindings.findChildViewById<TextView>(view, R.id.tv_title_ai_fill) ?: return@run
            missingId = R.id.tv_title_ai_replace
            ViewBindings.findChildViewById<TextView>(view, R.id.tv_title_ai_replace) ?: return@run
            missingId = R.id.tv_title_ai_upscale
            ViewBindings.findChildViewById<TextView>(view, R.id.tv_title_ai_upscale) ?: return@run
            // The cast requires the inflated root to be a ConstraintLayout.
            return ImageGridBinding(
                view as ConstraintLayout, upgradeButton, uploadButton,
                lockExpand, lockFill, lockReplace, lockUpscale,
                unlockLayout, titleView
            )
        }
        // This line is reached only when a required view was null.
        val resourceName = view.resources.getResourceName(missingId)
        // For example, if ic_lock_ai_fill is absent, missingId was set to it just before the
        // failing lookup, so the message carries that id's full resource name.
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }


    /**
     * Observers are tied to viewLifecycleOwner, so this must run once the view exists. If the
     * application is not an AiArtApplication, the safe cast gives null and the first subscription
     * is skipped.
     */
    override fun setupViews() {
        viewModel.endBillingConnection()
        (activity?.application as? AiArtApplication)?.let { application ->
            combineLiveData(
                application.billingLifecycle.acknowledgeResult,
                application.billingLifecycle.productDetailsLiveData
            ).observe(viewLifecycleOwner, FunctionObserver(SubscribeCallback(this, 1)))
        }
        // Both combined sources are observed with viewLifecycleOwner, so the observers stop when
        // the view is destroyed.
        combineLiveData(
            viewModel.statusLiveData,
            viewModel.pendingPurchaseLiveData
        ).observe(viewLifecycleOwner, FunctionObserver(SubscribeCallback(this, 2)))
        // The screen starts in the locked arrangement.
        setLoadingState(false)
        // Exactly one of these panels is visible at a time: setLoadingState shows rightPanel only
        // when unlocked and leftPanel only when locked.
        binding.rightPanel.bindClickAction(EditorMainCallback(this, 0))
        binding.leftPanel.bindClickAction(EditorMainCallback(this, 1))
    }


    var isProcessing = false

    /**
     * The app tries ACTION_PICK on external images first. If no activity handles it, a chooser
     * over ACTION_GET_CONTENT is shown, with the pick intent offered as an extra option. Any other
     * exception is only printed, and no picker appears.
     */
    fun openImagePicker() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        try {
            // launch throws ActivityNotFoundException at once when nothing can handle the intent,
            // and that selects the chooser branch below.
            pickImageLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            val getContentIntent = Intent(Intent.ACTION_GET_CONTENT)
            getContentIntent.type = "image/*"
            val chooserIntent = Intent.createChooser(getContentIntent, "Select Image")
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(intent))
            // An exception from this second launch is not caught by the sibling catch clause, so
            // it propagates to the caller.
            pickImageLauncher.launch(chooserIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The views swap between two states. With isUnlocked true, labelPanel hides but keeps its
     * space, titleText shows, the four icons and leftPanel are gone, and rightPanel shows. With
     * false, each of these is reversed.
     */
    fun setLoadingState(isUnlocked: Boolean) {
        // isInvisible keeps the view's space. The isVisible and isGone settings below use GONE, so
        // those icons and panels collapse.
        binding.labelPanel.isInvisible = isUnlocked
        binding.titleText.isInvisible = !isUnlocked
        listOf(binding.iconTwo, binding.iconThree, binding.iconOne, binding.iconFour).forEach {

            it.isVisible = !isUnlocked
        }
        binding.leftPanel.isGone = isUnlocked
        binding.rightPanel.isVisible = isUnlocked
    }
}
