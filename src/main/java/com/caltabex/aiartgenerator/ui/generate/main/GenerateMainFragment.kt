/*
 * Inflates a layout whose root must be a FrameLayout and, when views are set up, places a
 * GenerateFragment inside it as a child fragment.
 */
package com.caltabex.aiartgenerator.ui.generate.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.ui.generate.GenerateFragment
import app.binding.FrameVariantBinding

class GenerateMainFragment : BaseFragment<FrameVariantBinding>() {
    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): FrameVariantBinding {
        val view = inflater.inflate(R.layout.fragment_generate_main, container, false)
            ?: throw NullPointerException("rootView")
        // The cast throws a ClassCastException if the layout's root is ever changed to another
        // view type.
        val layout = view as FrameLayout
        return FrameVariantBinding(layout, 3)
    }

    override fun setupViews() {
        val navHostFragment = GenerateFragment()
        val transaction = childFragmentManager.beginTransaction()
        // replace removes whatever fragment already sits in root_layout, so running setupViews
        // again swaps in a fresh GenerateFragment instead of stacking a second one.
        transaction.replace(R.id.root_layout, navHostFragment)
        transaction.commit()
    }
}
