/*
 * Shows a web page inside a bottom sheet, under a title and with a close button. newInstance puts
 * the title and address into the fragment arguments, and onCreate copies them into url and title.
 * onCreateView fills binding only when every required view exists, and onViewCreated reads
 * binding, so it depends on onCreateView having returned normally. The sheet opens fully expanded,
 * cannot be dragged or cancelled, and turns on JavaScript in its WebView before loading url.
 */
package com.caltabex.aiartgenerator.ui.webview

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import app.advanced.PopupClickListener
import app.network.ThreeViewBinding
import app.util2.AppUtils.bindClickAction
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.caltabex.aiartgenerator.R

class WebViewFragment : BottomSheetDialogFragment() {
    lateinit var binding: ThreeViewBinding
    @JvmField
    var url: String? = null
    @JvmField
    var title: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The "" default gives an empty string, not null, when a key is absent. url therefore
            // stays null only when there are no arguments at all.
            url = it.getString("URL_STRING", "")
            title = it.getString("TITLE", "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_webview, container, false)
        // missingId is updated before each lookup, so a failure reports the view that was missing.
        // For example, if tv_title is absent, btn_close and layout_toolbar pass, missingId is
        // R.id.tv_title, and the message names it.
        var missingId = R.id.btn_close
        val btnClose = ViewBindings.findChildViewById<ImageView>(view, R.id.btn_close)
        if (btnClose != null) {
            missingId = R.id.layout_toolbar
            // The toolbar card must be present, but it is not kept in the binding.
            if (ViewBindings.findChildViewById<CardView>(view, R.id.layout_toolbar) != null) {
                missingId = R.id.tv_title
                val tvTitle = ViewBindings.findChildViewById<TextView>(view, R.id.tv_title)
                if (tvTitle != null) {
                    missingId = R.id.web_view
                    val webView = ViewBindings.findChildViewById<WebView>(view, R.id.web_view)
                    if (webView != null) {
                        val root = view as ConstraintLayout
                        binding = ThreeViewBinding(root, btnClose, tvTitle, webView, 5)
                        return root
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe cast yields null when the dialog is not a BottomSheetDialog, and the three
        // behavior settings below are then skipped.
        val bottomSheetDialog = dialog as? BottomSheetDialog
        val bottomSheetBehavior = bottomSheetDialog?.behavior
        // Skipping the collapsed state, turning off dragging and forcing STATE_EXPANDED open the
        // sheet at full height and stop a swipe from shrinking or closing it.
        bottomSheetBehavior?.setSkipCollapsed(true)
        bottomSheetBehavior?.isDraggable = false
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        // With cancelling off, back presses and outside taps do not close the sheet. The close
        // button's dismiss call is then the way this code closes it.
        isCancelable = false
        (binding.holder as TextView).text = title
        binding.root.setOnClickListener(PopupClickListener(0))
        (binding.store as ImageView).bindClickAction() {
            dismiss()
        }
        (binding.delegate as WebView).settings.javaScriptEnabled = true
        (binding.delegate as WebView).webViewClient = WebViewClient()
        // Any non-null string is loaded, including an empty one; only a null url skips loading.
        url?.let { (binding.delegate as WebView).loadUrl(it) }
    }

    companion object {
        /** The sheet for the page at [url] under the heading [name]. */
        @JvmStatic
        fun newInstance(name: String, url: String): WebViewFragment {
            // Values passed through arguments survive when the framework recreates the fragment.
            // The keys here must match the ones read in onCreate.
            return WebViewFragment().apply {
                arguments = Bundle().apply {
                    putString("TITLE", name)
                    putString("URL_STRING", url)
                }
            }
        }
    }
}
