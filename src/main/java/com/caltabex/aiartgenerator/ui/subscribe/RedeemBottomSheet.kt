/*
 * Shows the popup_negative layout as a bottom sheet, bound through PopupNegativeBinding. The
 * binding is created in onCreateView, so code in onViewCreated and later can use it.
 */
package com.caltabex.aiartgenerator.ui.subscribe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.PopupNegativeBinding
import app.util2.AppUtils.onClick
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.caltabex.aiartgenerator.R

class RedeemBottomSheet : BottomSheetDialogFragment() {
    /**
     * Reading this before onCreateView runs throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: PopupNegativeBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment adds the returned view itself.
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
        // Click handler on the root that captures nothing from the sheet
        binding.root.onClick {
        }
    }
}
