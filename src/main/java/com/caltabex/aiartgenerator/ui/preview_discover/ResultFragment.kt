/*
 * Shows one generation result inside the child container root_layout. When IS_SHOW_PROCESS is set,
 * as newInstance does, it shows a ProcessFragment that runs a new generation; otherwise it shows a
 * PreviewDiscoverFragment for existing discover or result data. onCreate copies the arguments into
 * fields, which setupViews then uses to build the child. setupViews also wires NavigationCallback
 * to two streams: the device status from ResultViewModel (mode 0) and the combined subscription
 * and pending-purchase values from SubscriptionViewModel (mode 1). onStatusAndroidIdChanged can
 * also run mode 1 directly.
 */
package com.caltabex.aiartgenerator.ui.preview_discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.viewModels
import androidx.transition.TransitionInflater
import app.billing.SubscriptionViewModel
import app.binding.FrameVariantBinding
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.debugview.TestImageView
import com.caltabex.aiartgenerator.model.DiscoverData
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ResultData
import com.caltabex.aiartgenerator.ui.history.HistoryFragment
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.process.ProcessFragment
import app.util2.AppUtils
import app.preview.NavigationCallback

class ResultFragment : BaseFragment<FrameVariantBinding>() {
    private var elementName: String = ""
    private var onBoarding: Boolean = false
    private val resultViewModel: ResultViewModel by viewModels()
    private val generateViewModel: SubscriptionViewModel by viewModels()
    var discoverData: DiscoverData? = null
    var resultData: ResultData? = null
    var generateData: GenerateData? = null
    /**
     * Read from IS_CHECK_VALID and used only when building the ProcessFragment.
     */
    private var checkValid: Boolean = false

    private var fromHistory: Boolean = false
    var showProcess: Boolean = false
    @JvmField
    var isReady: Boolean = false
    /**
     * Both are copied onto the ProcessFragment when setupViews creates it, so they must be set
     * before then to take effect.
     */
    var onProcessStart: ((Any?) -> Unit)? = null
    var onProcessEnd: ((Any?) -> Unit)? = null
    /** The "Your Arts" screen this result was opened from; Done updates its card. */
    var historyListener: HistoryFragment? = null

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FrameVariantBinding {
        val view = inflater.inflate(R.layout.fragment_result, container, false)
            ?: throw NullPointerException("rootView")
        return FrameVariantBinding(view as FrameLayout, 5)
    }

    override fun setupViews() {
        // Which child is shown is decided once per view, from the flags read in onCreate; a
        // missing key leaves showProcess false, so the preview is the default.
        val currentFragment = if (showProcess) {
            ProcessFragment.newInstance(
                generateData = generateData,
                onBoarding = onBoarding,
                checkValid = checkValid
            ).apply {
                loadingListener = onProcessStart
                completionListener = onProcessEnd
            }
        } else {
            val bundle = Bundle().apply {
                putSerializable("DISCOVER_DATA", discoverData)
                putString("SHARED_ELEMENT_NAME", elementName)
                putBoolean("IS_FROM_HISTORY", fromHistory)
                putBoolean("IS_ON_BOARDING", onBoarding)
                // The embedded preview never shows the Done button or the process screen, whatever
                // arguments this fragment received.
                putBoolean("IS_SHOW_DONE_BUTTON", false)
                putBoolean("IS_SHOW_PROCESS", false)
                putSerializable("RESULT_DATA", resultData)
            }
            PreviewDiscoverFragment().apply {
                arguments = bundle
            }
        }


        // replace() removes any fragment already in root_layout, so only the newly built child
        // occupies the container.
        childFragmentManager.beginTransaction().replace(R.id.root_layout, currentFragment).commit()

        // Status known (mode 0) arms the end-of-onboarding navigation, which the subscription
        // pair (mode 1) then runs once.
        val statusCallback = NavigationCallback(this, 0)
        // Both observers use viewLifecycleOwner, so they stop when the view is destroyed and are
        // added again with the next view.
        resultViewModel.statusAndroidIDAdded.observe(viewLifecycleOwner) { statusCallback(it) }
        val navigationCallback = NavigationCallback(this, 1)
        // The two subscription values are merged by AppUtils.combineLiveData and handed to mode 1
        // whenever the combination changes.
        AppUtils.combineLiveData(
            generateViewModel.statusLiveData,
            generateViewModel.pendingPurchaseLiveData
        ).observe(viewLifecycleOwner) { navigationCallback(it) }
    }

    fun openPreviewWithTransition(
        fragmentOne: PreviewDiscoverFragment,
        processFragment: ProcessFragment,
        imageView: TestImageView,
        sharedElementName: String
    ) {
        fragmentOne.sharedElementReturnTransition =
            TransitionInflater.from(requireContext()).inflateTransition(R.transition.change_image_transform)
        fragmentOne.exitTransition =
            TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
        processFragment.sharedElementEnterTransition =
            TransitionInflater.from(requireContext()).inflateTransition(R.transition.change_image_transform)
        processFragment.enterTransition =
            TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.fade)

        // setReorderingAllowed(true) lets the framework optimise the transaction, which shared
        // element transitions between fragments rely on. The preview is hidden rather than
        // removed, and the step goes on the back stack, so Back removes the Process screen and
        // shows the same preview instance again.
        childFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            addSharedElement(imageView, sharedElementName)
            add(R.id.root_layout, processFragment)
            hide(fragmentOne)
            addToBackStack(null)
        }.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing string and boolean keys fall back to an empty name and false; newInstance
        // supplies only GENERATE_DATA and three flags.
        arguments?.let {
            discoverData = AppUtils.getSerializableCompat(it, "DISCOVER_DATA", DiscoverData::class.java)
            elementName = it.getString("SHARED_ELEMENT_NAME") ?: ""
            fromHistory = it.getBoolean("IS_FROM_HISTORY", false)
            onBoarding = it.getBoolean("IS_ON_BOARDING", false)
            resultData = AppUtils.getSerializableCompat(it, "RESULT_DATA", ResultData::class.java)
            showProcess = it.getBoolean("IS_SHOW_PROCESS", false)
            generateData = AppUtils.getSerializableCompat(it, "GENERATE_DATA", GenerateData::class.java)
            checkValid = it.getBoolean("IS_CHECK_VALID", false)
        }
    }

    /**
     * The device's status has arrived (onboarding's "save and continue"): the onboarding end
     * navigates now with the subscription pair at hand, or when it arrives (NavigationCallback mode 1).
     */
    fun onStatusAndroidIdChanged() {
        // Set before the checks, so the arrival of the status is recorded even while the
        // subscription values are still missing.
        isReady = true
        // If either value is still null, this returns without navigating. For example, if the
        // status arrives with the subscription known but the lifetime value null, navigation is
        // left to the combined observer once that value arrives.
        val subscribed = generateViewModel.statusLiveData.value ?: return
        val lifetime = generateViewModel.pendingPurchaseLiveData.value ?: return
        NavigationCallback(this, 1).invoke(Pair(subscribed, lifetime))
    }

    fun goBack() {
        // During onboarding, a HomeFragment with both Home flags false is handed to
        // replaceFragment. Otherwise a null name with POP_BACK_STACK_INCLUSIVE pops every entry of
        // the parent back stack at once.
        if (onBoarding) {
            replaceFragment(
                HomeFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("IS_SHOW_RATING", false)
                        putBoolean("IS_FROM_ONBOARDING", false)
                    }
                }
            )
        } else {
            parentFragmentManager.popBackStackImmediate(
                null, FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        }
    }

    companion object {
        /**
         * A ResultFragment that runs a new generation of [generateData] (Process screen first,
         * then the preview). [isCheckValid]: the Process screen checks the device's status and,
         * for an unlisted device, the subscription before sending. [isOnBoarding]: the first
         * generation of onboarding (short start delay, preview "save and continue").
         */
        @JvmStatic
        fun newInstance(
            generateData: GenerateData,
            isCheckValid: Boolean = false,
            isOnBoarding: Boolean = false
        ): ResultFragment {
            // IS_SHOW_PROCESS is always true here, so setupViews starts with the Process screen.
            return ResultFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("GENERATE_DATA", generateData)
                    putBoolean("IS_SHOW_PROCESS", true)
                    putBoolean("IS_CHECK_VALID", isCheckValid)
                    putBoolean("IS_ON_BOARDING", isOnBoarding)
                }
            }
        }
    }
}
