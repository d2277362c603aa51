/*
 * Hosts the AI filter list by inflating a frame layout, wrapping it in the binding, then placing
 * an AiFilterFragment inside it as a child fragment.
 */
package com.caltabex.aiartgenerator.ui.ai_filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import app.binding.FrameVariantBinding
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment

class AIFilterMainFragment : BaseFragment<FrameVariantBinding>() {
    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FrameVariantBinding {
        val rootView = inflater.inflate(R.layout.fragment_ai_filter_main, container, false)
            ?: throw NullPointerException("rootView")
        return FrameVariantBinding(rootView as FrameLayout, 2)
    }

    override fun setupViews() {
        val fragment = AiFilterFragment()
        val fm = childFragmentManager
        fm.beginTransaction().apply {
            // replace removes whatever child already sits in child_root_layout, so running setup
            // again leaves one list rather than a stack; commit applies the change asynchronously.
            replace(R.id.child_root_layout, fragment)
            commit()
        }
    }
}
