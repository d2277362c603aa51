/*
 * Shows the splash layout, then after a fixed delay replaces itself with the first carousel page.
 * setupViews starts the timer in the view's coroutine scope, and showCarousel makes the swap
 * through the parent's child fragment manager. The swap therefore happens only when the splash is
 * a child of OnBoardingMainFragment.
 */
package com.caltabex.aiartgenerator.ui.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import app.binding.FrameVariantBinding
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.ui.onboarding.OnBoardingMainFragment
import com.caltabex.aiartgenerator.ui.onboarding.first.OnBoardingFirstFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * First step of onboarding: the app's name over the background for [SPLASH_DELAY_MS], then the
 * sample-prompt carousel (OnBoardingFirstFragment) takes its place in OnBoardingMainFragment's
 * container. Back is swallowed meanwhile, as on the carousel.
 */
class SplashFragment : BaseFragment<FrameVariantBinding>() {

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FrameVariantBinding {
        val view = inflater.inflate(R.layout.fragment_splash, container, false)
        // The inflated root must be a FrameLayout, or this cast throws.
        return FrameVariantBinding(view as FrameLayout, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered with the fragment as its owner, so the swallowing of Back
        // ends when the splash is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {}
        })
    }

    override fun setupViews() {
        // The view lifecycle scope cancels the delay if the view is destroyed first, so
        // showCarousel never runs without a view.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(SPLASH_DELAY_MS)
            showCarousel()
        }
    }

    private fun showCarousel() {
        val host = parentFragment as? OnBoardingMainFragment ?: return
        // Committing after the host has saved its state would throw, so in that case the splash is
        // simply left showing.
        if (host.isStateSaved) return
        host.childFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            .replace(R.id.root_layout, OnBoardingFirstFragment())
            .commit()
    }

    companion object {
        const val SPLASH_DELAY_MS = 1500L
    }
}
