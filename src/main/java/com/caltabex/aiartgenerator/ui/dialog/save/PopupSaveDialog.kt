/*
 * Shows a save prompt with four tappable buttons in a transparent dialog that fills the screen
 * width and cannot be cancelled. onCreateView inflates popup_save and checks that every expected
 * child exists. It then builds the binding from the root and the four button frames, and
 * onViewCreated gives each button its own PopupSaveClickListener. The binding is assigned only in
 * onCreateView, so any code that reads it must run after that; onStart sizes the window once the
 * dialog is showing.
 */
package com.caltabex.aiartgenerator.ui.dialog.save

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings
import com.caltabex.aiartgenerator.R
import app.binding.PopupNegativeBinding
import saveclick.PopupSaveClickListener
import app.util2.AppUtils.bindClickAction

class PopupSaveDialog : DialogFragment() {

    lateinit var binding: PopupNegativeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the DialogFragment places the returned view into its
        // dialog itself.
        val view = inflater.inflate(R.layout.popup_save, container, false)

        // Every required child has to be present in the inflated layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val btnClose = ViewBindings.findChildViewById<FrameLayout>(view, R.id.btn_close)
            ?: missingView(R.id.btn_close)
        val btnSaveLow = ViewBindings.findChildViewById<FrameLayout>(view, R.id.btn_save_low)
            ?: missingView(R.id.btn_save_low)
        val btnSub = ViewBindings.findChildViewById<FrameLayout>(view, R.id.btn_sub)
            ?: missingView(R.id.btn_sub)
        val btnWatchAds = ViewBindings.findChildViewById<FrameLayout>(view, R.id.btn_watch_ads)
            ?: missingView(R.id.btn_watch_ads)
        // These text views and the content row are looked up only so that a layout missing them
        // fails right away; their results are discarded.
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_ad) ?: missingView(R.id.tv_ad)
        ViewBindings.findChildViewById<TableRow>(view, R.id.tv_content) ?: missingView(R.id.tv_content)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_save_low) ?: missingView(R.id.tv_save_low)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_sub) ?: missingView(R.id.tv_sub)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_title) ?: missingView(R.id.tv_title)
        // The cast throws ClassCastException if the root of popup_save is not a TableRow.
        binding = PopupNegativeBinding(view as TableRow, btnClose, btnSaveLow, btnSub, btnWatchAds, 3)

        // requestFeature must run before the dialog gets its content view, which the fragment sets
        // only after onCreateView returns.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside taps do not dismiss the dialog, so closing it is left to code.
        isCancelable = false
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The window is sized after super.onStart, once the dialog exists and is shown: full
        // width, with height wrapping the content.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All four buttons use the same listener class, and each gets its own index from 0 through
        // 3.
        bindClickAction(binding.btnClose, PopupSaveClickListener(this, 0))
        bindClickAction(binding.btnSub, PopupSaveClickListener(this, 1))
        bindClickAction(binding.btnWatchAds, PopupSaveClickListener(this, 2))
        bindClickAction(binding.btnSaveLow, PopupSaveClickListener(this, 3))
    }
}
