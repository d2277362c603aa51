/*
 * Full-screen host for SplashFragment, the first screen of onboarding. setupViews sets
 * FLAG_LAYOUT_NO_LIMITS on the hosting activity's window so the layout can extend under the system
 * bars, then places the splash in the child container root_layout. onDetach clears the same flag,
 * so screens shown after this fragment lay out within the usual window bounds again.
 */
package com.caltabex.aiartgenerator.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import app.binding.FrameVariantBinding
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.ui.splash.SplashFragment

class OnBoardingMainFragment : BaseFragment<FrameVariantBinding>() {
    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FrameVariantBinding {
        val view = inflater.inflate(R.layout.fragment_on_boarding_main, container, false)
            ?: throw NullPointerException("rootView")
        return FrameVariantBinding(view as FrameLayout, 4)
    }

    override fun setupViews() {
        activity?.let {
            it.window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }
        val splashFragment = SplashFragment()
        // The splash is a child fragment, so it lives and is removed together with this fragment.
        childFragmentManager.beginTransaction().replace(R.id.root_layout, splashFragment).commit()
    }

    override fun onDetach() {
        activity?.let {
            it.window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
        super.onDetach()
    }

}
