/*
 * Container fragment that reads its prompt, theme, result and onboarding flag from its arguments
 * and hands them, with the listener, to an AdvancedFragment placed in its root layout. onCreate
 * must fill the fields before setupViews copies them into the child's arguments under the same
 * keys. It also registers a back-press callback tied to this fragment's lifecycle.
 */
package com.caltabex.aiartgenerator.ui.advanced

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import app.advanced.FragmentBackCallback
import app.binding.FrameVariantBinding
import app.preview.AdvanceListener
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.model.ResultData
import com.caltabex.aiartgenerator.model.ThemeData

class AdvanceMainFragment() : BaseFragment<FrameVariantBinding>() {
    /**
     * Set this before setupViews runs, because it is copied into the child fragment only at that
     * moment.
     */
    var listener: AdvanceListener? = null
    var prompt = ""
    var themeData: ThemeData? = null
    var resultData: ResultData? = null
    var isOnboarding = false

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FrameVariantBinding {
        val view = inflater.inflate(
            R.layout.fragment_advance_main,
            container,
            false
        ) ?: throw NullPointerException("rootView")
        // The layout root must be a FrameLayout, or this cast throws ClassCastException.
        return FrameVariantBinding(view as FrameLayout, 1)
    }

    override fun setupViews() {
        // Reads the fields that onCreate filled, so missing arguments reach the child as an empty
        // prompt, null data or false.
        val promptValue = prompt
        val themeNew = themeData
        val data = resultData
        val isOnboard = isOnboarding
        replaceFragment(promptValue, themeNew, data, isOnboard, R.id.root_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            prompt = it.getString("PROMPT_VALUE") ?: ""
            // A value of the wrong type becomes null through the safe cast, not an exception.
            themeData = it.getSerializable("THEME_DATA") as? ThemeData
            resultData = it.getSerializable("RESULT_DATA") as? ResultData
            isOnboarding = it.getBoolean("IS_ONBOARDING", false)
        }

        (activity as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(
            this,
            FragmentBackCallback(this, 0)
        )
    }

    private fun replaceFragment(
        prompt: String,
        theme: ThemeData?,
        resultData: ResultData?,
        isOnboarding: Boolean,
        layout: Int
    ) {
        val fragment = AdvancedFragment()
        val args = Bundle().apply {
            putSerializable("RESULT_DATA", resultData)
            putString("PROMPT_VALUE", prompt)
            putBoolean("IS_ONBOARDING", isOnboarding)
            putSerializable("THEME_DATA", theme)
        }
        fragment.arguments = args
        fragment.listener = listener

        // Replace drops any earlier child in the container, so a repeated setupViews leaves one
        // fresh AdvancedFragment. Commit runs later, not before this method returns.
        childFragmentManager.beginTransaction().replace(layout, fragment).commit()
    }
}
