/*
 * Shows a notice dialog with a title and a single OK button that closes it. onCreateView inflates
 * the layout, requires the OK button and the title, builds the binding from the root and the OK
 * button, and sets up the window. The dialog is not cancelable, so the OK button wired in
 * onViewCreated is the only way to close it.
 */
package com.caltabex.aiartgenerator.ui.dialog.nsfw

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings
import com.caltabex.aiartgenerator.R
import app.ui.lifecycle.DiscoverItemBinding
import app.util2.AppUtils.bindAction

class GenerateNSFWDialog : DialogFragment(){

    /**
     * Set only in onCreateView; onViewCreated relies on it already being assigned.
     */
    lateinit var binding : DiscoverItemBinding


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_generate_nsfw, container, false)
        // Binds the views; a missing required one is reported by its id
        var missingId = R.id.btn_ok
        run {
            val btnOk = ViewBindings.findChildViewById<TextView>(view, R.id.btn_ok) ?: return@run
            missingId = R.id.tv_title
            // The title is looked up only to require that it exists; it is not kept in the
            // binding.
            ViewBindings.findChildViewById<TextView>(view, R.id.tv_title) ?: return@run
            binding = DiscoverItemBinding(view, btnOk, 2)

            // Asks for a full-width window whose height follows the content.
            dialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The dialog cannot be closed by back or an outside tap, only through the OK button.
            isCancelable = false
            return binding.root
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // confirmButton is the OK button that was passed into the binding above.
        binding.confirmButton.bindAction {
            dismiss()
        }
    }
}
