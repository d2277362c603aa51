/*
 * Bottom sheet dialog for entering negative-prompt text. When its view is created, it opens fully
 * expanded, clears the sheet container's background and attaches an insets animation callback to
 * the root. It then asks the system to show the keyboard for the edit text.
 */
package com.caltabex.aiartgenerator.ui.advanced.negative

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import insets.InsetsAnimationCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.custom.CustomEditText
import app.binding.PopupNegativeBinding

class PopupNegative : BottomSheetDialogFragment() {

    /**
     * Assigned in onCreateView, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: PopupNegativeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getBoolean("IS_COLORS", false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PopupNegativeBinding.bind(
            inflater.inflate(
                R.layout.popup_negative,
                container,
                false
            )
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val behavior = (this.dialog as? BottomSheetDialog)?.behavior
        // With skipCollapsed set, dragging the sheet down hides it instead of stopping at a
        // collapsed height.
        behavior?.skipCollapsed = true
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED

        // The parent is the dialog's sheet container, and clearing its tint and color leaves only
        // this layout's own background visible.
        val parent = view.parent as View
        parent.backgroundTintMode = PorterDuff.Mode.CLEAR
        parent.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
        parent.setBackgroundColor(Color.TRANSPARENT)
        val callback = InsetsAnimationCallback(
            binding.root
        )
        // Registered on the root so the sheet can follow keyboard animation as the insets change.
        ViewCompat.setWindowInsetsAnimationCallback(binding.root, callback)
        // Show the keyboard for the edit text
        val imm =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // SHOW_IMPLICIT is only a request, so the system may decline to show the keyboard.
        imm?.showSoftInput(binding.editText as CustomEditText, InputMethodManager.SHOW_IMPLICIT)
    }
}
