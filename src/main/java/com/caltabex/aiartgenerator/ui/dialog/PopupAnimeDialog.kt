/*
 * Shows a full-width popup with a close button and an install button that back presses and outside
 * touches cannot dismiss, built from popup_anime_filter. onCreateView checks, in a fixed order,
 * that each required view is present, then wraps the root and both buttons in an
 * EditorOverlayBinding and styles the window. onStart then sizes the window, and onViewCreated
 * attaches a PopupAnimeDialogAction to each button through AppUtils.bindClickAction.
 */
package com.caltabex.aiartgenerator.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings
import com.google.android.material.card.MaterialCardView
import com.caltabex.aiartgenerator.R
import app.binding.EditorOverlayBinding
import ui.dialog.listener.PopupAnimeDialogAction
import app.util2.AppUtils

class PopupAnimeDialog : DialogFragment() {
    /**
     * Set only when every required view is found; onViewCreated reads it afterwards.
     */
    private lateinit var binding: EditorOverlayBinding

     override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
         val view = inflater.inflate(R.layout.popup_anime_filter, container, false)
         // Updated just before each required lookup so the thrown message names the first absent
         // view: a layout lacking img_icon_anime fails with that ID even though the card and both
         // buttons were found.
         var missingId = R.id.btn_close
         val btnClose = ViewBindings.findChildViewById<FrameLayout>(view, R.id.btn_close)
         if (btnClose != null) {
             missingId = R.id.btn_install
             val btnInstall = ViewBindings.findChildViewById<TextView>(view, R.id.btn_install)
             if (btnInstall != null) {
                 missingId = R.id.card_cross_promo
                 if (ViewBindings.findChildViewById<MaterialCardView>(view, R.id.card_cross_promo) != null) {
                     // The guidelines are optional and not checked
                     ViewBindings.findChildViewById<Guideline>(view, R.id.guideline67)
                     ViewBindings.findChildViewById<Guideline>(view, R.id.guideline69)
                     missingId = R.id.img_icon_anime
                     if (ViewBindings.findChildViewById<ImageView>(view, R.id.img_icon_anime) != null) {
                         missingId = R.id.tv_content_anime
                         if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_content_anime) != null) {
                             missingId = R.id.tv_name_anime
                             if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_name_anime) != null) {
                                 // The root must be a ConstraintLayout, or this cast throws
                                 // ClassCastException. The card, icon, name and content views are
                                 // checked but not kept.
                                 binding = EditorOverlayBinding(view as ConstraintLayout, btnClose, btnInstall, 1)
                                 // Removes the title area and makes the window background
                                 // transparent so only the layout's own drawing shows.
                                 dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
                                 dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                 // Back presses and touches outside the popup do not dismiss it.
                                 isCancelable = false
                                 return binding.root
                             }
                         }
                     }
                 }
             }
         }
         // Report the first required view that is missing from the layout
         val resourceName = view.resources.getResourceName(missingId)
         throw NullPointerException("Missing required view with ID: " + resourceName)
     }

    override fun onStart() {
        super.onStart()
        // Applied in onStart, after super.onStart has shown the dialog, so the window spans the
        // screen width and its height follows the content.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each button gets its own action object holding this dialog and a distinct code, 0 for
        // close and 1 for install.
        AppUtils.bindClickAction(binding.btnClose,
            PopupAnimeDialogAction(this,0))
        AppUtils.bindClickAction(binding.btnInstall,
            PopupAnimeDialogAction(this,1))
    }
}
