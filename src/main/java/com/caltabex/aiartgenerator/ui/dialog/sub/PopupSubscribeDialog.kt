/*
 * Shows a subscribe prompt with three buttons in a transparent dialog that fills the screen width
 * and cannot be cancelled. It follows the same steps as the save prompt. onCreateView inflates
 * popup_subscribe, checks the required children, and stores a ThreeViewBinding built from the root
 * and three button frames. onViewCreated then attaches a PopupSubscribeClickListener with indices
 * 0 to 2 to the binding's views, so the binding must be assigned before that runs.
 */
package com.caltabex.aiartgenerator.ui.dialog.sub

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
import app.network.ThreeViewBinding
import subscribeclick.PopupSubscribeClickListener
import app.util2.AppUtils.bindClickAction

class PopupSubscribeDialog : DialogFragment() {
    lateinit var binding: ThreeViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is not attached here; the DialogFragment adds it to the dialog later.
        val view = inflater.inflate(R.layout.popup_subscribe, container, false)

        // Every required child has to be present in the inflated layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val btnClose = ViewBindings.findChildViewById<FrameLayout>(view, R.id.btn_close)
            ?: missingView(R.id.btn_close)
        val btnSub = ViewBindings.findChildViewById<FrameLayout>(view, R.id.btn_sub)
            ?: missingView(R.id.btn_sub)
        val btnWatchAds = ViewBindings.findChildViewById<FrameLayout>(view, R.id.btn_watch_ads)
            ?: missingView(R.id.btn_watch_ads)
        // These lookups keep no reference and serve only as presence checks on the layout.
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_ad) ?: missingView(R.id.tv_ad)
        ViewBindings.findChildViewById<TableRow>(view, R.id.tv_content) ?: missingView(R.id.tv_content)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_sub) ?: missingView(R.id.tv_sub)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_title) ?: missingView(R.id.tv_title)
        // The button frames are passed in the order close, sub, watch-ads, and the cast fails if
        // the root is not a TableRow.
        binding = ThreeViewBinding(view as TableRow, btnClose, btnSub, btnWatchAds, 10)

        // The title feature can still be removed at this point because the dialog has not been
        // given its content yet.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside taps do not dismiss the dialog.
        isCancelable = false
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // This runs after the dialog is shown, so the width fills the screen and the height
        // follows the content.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each of the three binding views gets the same listener class with a distinct index.
        bindClickAction(binding.store, PopupSubscribeClickListener(this, 0))
        bindClickAction(binding.holder, PopupSubscribeClickListener(this, 1))
        bindClickAction(binding.delegate, PopupSubscribeClickListener(this, 2))
    }
}
