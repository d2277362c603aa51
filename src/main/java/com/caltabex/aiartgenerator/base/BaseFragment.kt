/*
 * Gives fragments hosted in MainActivity a common base: onCreateView builds the view binding
 * through the subclass's createBinding, then the final onViewCreated calls setupViews, so
 * subclasses set up their views only after binding has been assigned. The navigation helpers each
 * open a transaction on the activity's support fragment manager that targets root_layout with the
 * same four custom animations. They differ in whether the new fragment is added on top or replaces
 * the current one, and in whether the step goes on the back stack. The bottom bar, loading layer
 * and navigation helpers act only when the host activity is MainActivity. They do nothing when it
 * is another activity or when the fragment is detached and activity is null.
 */
package com.caltabex.aiartgenerator.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.transition.TransitionInflater
import androidx.viewbinding.ViewBinding

import app.util2.AppUtils

import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.main.MainActivity

abstract class BaseFragment<B : ViewBinding> : androidx.fragment.app.Fragment() {
    /**
     * Assigned in onCreateView; because it is lateinit, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: B

    fun hideBottomBar() {
        activity?.let {
            if (it is MainActivity) {
                it.binding.bottomBar.visibility = View.GONE
            }
        }
    }

    fun showBottomBar() {
        activity?.let {
            if (it is MainActivity) {
                it.binding.bottomBar.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Adds the fragment on top of the current content without removing it, and records the step on
     * the back stack, so pressing back removes the added fragment and shows the one underneath
     * again.
     */
    fun addFragment(fragment: androidx.fragment.app.Fragment) {
        activity?.let {
            if (it is MainActivity) {
               val fragmentManager = it.supportFragmentManager
               val transaction = fragmentManager.beginTransaction()
               // The four resources are, in order, the enter, exit, pop-enter and pop-exit
               // animations; the last two run only when a back stack entry is popped.
               transaction.setCustomAnimations(
                   R.anim.slide_in,
                   R.anim.fade_out,
                   R.anim.fade_in,
                   R.anim.slide_out
               )
               val inflater = TransitionInflater.from(it)
               // The enter transition is set on the incoming fragment before the commit so that it
               // is in place when the fragment is attached.
               fragment.enterTransition = inflater.inflateTransition(R.transition.slide_right)
               transaction.add(R.id.root_layout, fragment)
               transaction.addToBackStack(null)
                transaction.commit()
            }
        }
    }

    /**
     * Swaps out whatever is in root_layout with no back stack entry, so back cannot return to the
     * fragment that was replaced.
     */
    fun replaceFragment(fragment: androidx.fragment.app.Fragment) {
        activity?.let {
            if (it is MainActivity) {
                val fragmentManager = it.supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                transaction.setCustomAnimations(
                    R.anim.slide_in,
                    R.anim.fade_out,
                    R.anim.fade_in,
                    R.anim.slide_out
                )
                val inflater = TransitionInflater.from(it)
                fragment.enterTransition = inflater.inflateTransition(R.transition.slide_right)
                transaction.replace(R.id.root_layout, fragment)
                transaction.commit()
            }
        }
    }

    /**
     * Same as replaceFragment except the step is pushed on the back stack, so back restores the
     * replaced fragment.
     */
    fun replaceFragmentWithBackStack(
        fragment: androidx.fragment.app.Fragment
    ) {
        activity?.let {
            if (it is MainActivity) {
                val fragmentManager = it.supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                transaction.setCustomAnimations(
                    R.anim.slide_in,
                    R.anim.fade_out,
                    R.anim.fade_in,
                    R.anim.slide_out
                )
                val inflater = TransitionInflater.from(it)
                fragment.enterTransition = inflater.inflateTransition(R.transition.slide_right)
                transaction.replace(R.id.root_layout, fragment)
                transaction.addToBackStack(null)
                transaction.commit()
            }
        }
    }

    /**
     * Navigate to another fragment with shared element transition animation
     * @param fragment Current fragment (will be exit fragment)
     * @param newFragment New fragment to navigate to (will be enter fragment)
     * @param sharedView View to share between fragments
     */
    fun navigateWithSharedElement(
        fragment: androidx.fragment.app.Fragment,
        newFragment: androidx.fragment.app.Fragment,
        sharedView: View,
        transitionName: String
    ) {
        activity?.let { activity ->
            if (activity is MainActivity) {
                // Set up change bounds transition for shared element
                val changeImageTransform =
                    TransitionInflater.from(activity)
                        .inflateTransition(R.transition.change_image_transform)
                // inflateTransition is treated as possibly null, so the interpolator is set only
                // when a transition was inflated.
                changeImageTransform?.interpolator = AppUtils.standardInterpolator
                fragment.sharedElementReturnTransition = changeImageTransform

                // Set up transitions for the fragments
                fragment.exitTransition = TransitionInflater.from(activity).inflateTransition(R.transition.fade)

                // Set up shared element enter transition for the new fragment
                val newFragmentTransition =
                    TransitionInflater.from(activity)
                        .inflateTransition(R.transition.change_image_transform)
                newFragmentTransition?.interpolator = AppUtils.standardInterpolator
                newFragment.sharedElementEnterTransition = newFragmentTransition
                newFragment.enterTransition =
                    TransitionInflater.from(activity).inflateTransition(android.R.transition.fade)

                // Perform the transaction with shared element
                val transaction = activity.supportFragmentManager.beginTransaction()
                // Fragment shared element transitions need reordering allowed to run as intended.
                transaction.setReorderingAllowed(true)
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                // The new fragment is added and the current one hidden rather than replaced, so
                // the old fragment keeps its view and state and is simply shown again when back
                // pops this entry.
                transaction.add(R.id.root_layout, newFragment)
                transaction.hide(fragment)
                transaction.addToBackStack(null)
                // Pairs sharedView with transitionName; the new fragment's layout must contain a
                // view with that transition name for the element to animate across.
                transaction.addSharedElement(sharedView, transitionName)
                transaction.commit()
            }
        }
    }

    /**
     * Returns a new map each call: it holds "debug" = "1" only when the host is MainActivity and
     * its isSignedIn is true, and it is empty in every other case.
     */
    fun getAnalyticsParams(): LinkedHashMap<String, String> {
        val isUserSubscribed = (activity as? MainActivity)?.isSignedIn ?: false
        // Create analytics parameters
        val analyticsParams = LinkedHashMap<String, String>()
        if (isUserSubscribed) analyticsParams["debug"] = "1"
        return analyticsParams
    }

    /** The binding, for callers that read it through a function. */
    fun requireBinding(): B = binding

    /** Shows MainActivity's full-screen loading layer; does nothing elsewhere. */
    fun showLoading() {
        (activity as? MainActivity)?.binding?.layoutLoading?.visibility = View.VISIBLE
    }

    /** Hides MainActivity's full-screen loading layer; does nothing elsewhere. */
    fun hideLoading() {
        (activity as? MainActivity)?.binding?.layoutLoading?.visibility = View.GONE
    }

    /**
     * Called from onCreateView; the root of the returned binding becomes the fragment's view.
     */
    protected abstract fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): B

    protected abstract fun setupViews()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = createBinding(inflater, container, savedInstanceState)
        return binding.root
    }

    /**
     * Declared final so that subclasses cannot skip the setupViews call, which always runs after
     * binding has been set.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }
}
