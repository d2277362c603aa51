/*
 * Shows the waiting screen of a generation and sends the generation request. onCreate copies the
 * arguments into fields, and startGeneration depends on that: with no GenerateData it returns
 * without sending anything. setupViews starts a frame animation, a countdown, a 100 ms progress
 * timer and a ProcessTimer, and routes the view models' LiveData through ProcessResultCallback
 * objects that hold this fragment. startGeneration logs analytics and then takes one of two paths.
 * A text request first gets an App Check token and calls requestAIArt. An image request loads the
 * input bitmap with Glide into a ResultImageTarget. The timer and the animation are released in
 * dismissProcess and onDestroyView.
 */
package com.caltabex.aiartgenerator.ui.process

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.appcheck.FirebaseAppCheck
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.debugview.TestImageView
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment
import callbacks.BackPressCallback
import callbacks.ProgressTask
import app.advanced.FunctionObserver
import bindings.FragmentProcessBinding
import app.billing.SubscriptionViewModel
import app.generate.ConfirmRateClickListener
import app.generate.GenerateViewModel
import app.generate.InviteCodeCallback
import app.generate.ProcessResultCallback
import app.generate.ResultImageTarget
import app.preview.UiCountDownTimer
import app.subscription.ActivityHelper
import app.util2.AppUtils
import app.generate.TextRequestRetry
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.File
import java.util.Calendar
import java.util.Timer

/**
 * The generation and billing view models are scoped to this fragment, so each new instance starts
 * with its own state.
 */
class ProcessFragment: BaseFragment<FragmentProcessBinding>() {
    var previewFragment : PreviewDiscoverFragment? = null
    private var generateData: GenerateData? = null
    /** Error handler: gets 403 (refused prompt) or 0 (failed). Also set as saveCallback. */
    var loadingListener : ((Any?) -> Unit)? = null
    /** Success handler. Also set as callback. */
    var completionListener: ((Any?) -> Unit)? = null
    var isOnboarding = false
    var isShowProcess = false
    var isCheckValid = false
    var forceTokenRefresh = false
    var progressTimer: Timer? = null
    var isPaused = false
    /** Set once the result has arrived; the close button then stays hidden. */
    var isCompleted = false
    /**
     * Created on first access; setupViews registers the first observers on it.
     */
    private val processViewModell: GenerateViewModel by viewModels()
    /**
     * The same Lazy also backs resultViewModell, so both names resolve to one
     * SubscriptionViewModel instance.
     */
    val resultViewModelLazy: Lazy<SubscriptionViewModel> = viewModels()
    private val resultViewModell: SubscriptionViewModel by resultViewModelLazy
    private var resultId = ""
    var sharedElementName = "SHARED_ELEMENT_NAME"
    var shouldAnimate = true
    /** Name of the app directory that holds the input image, if any */
    private var parentId = ""

    /**
     * Placeholder until setupViews builds the real animation; onDestroyView sets it to null, so it
     * is only non-null while a view exists.
     */
    var frameAnimation: AnimationDrawable? = AnimationDrawable()

    /** The billing view model (subscription state) of this screen. */
    val viewModel: SubscriptionViewModel
        get() = resultViewModell

    /**
     * Alias of loadingListener; reading or writing either name changes the same function.
     */
    var saveCallback: ((Any?) -> Unit)?
        get() = loadingListener
        set(value) {
            loadingListener = value
        }

    var callback: ((Any?) -> Unit)?
        get() = completionListener
        set(value) {
            completionListener = value
        }

    /**
     * Alias of previewFragment with no extra logic.
     */
    var listener: PreviewDiscoverFragment?
        get() = previewFragment
        set(value) {
            previewFragment = value
        }

    /**
     * Binds by hand: missingId is moved to each required view just before that view is looked up.
     * The first lookup that returns null therefore leaves missingId naming that view. For example,
     * if tv_percent is absent, every earlier check passes and the exception names tv_percent. Only
     * btn_cancel, img_discover, progress_time, tv_estimated_time and tv_percent reach the binding.
     * card_discover, frame_progress, guideline6 and guideline7 must still exist, or the binding
     * fails.
     */
    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentProcessBinding {
        val view = inflater.inflate(R.layout.fragment_process, container, false)
        var missingId = R.id.btn_cancel
        val btnCancel = ViewBindings.findChildViewById<TextView>(view, R.id.btn_cancel)
        if (btnCancel != null) {
            missingId = R.id.card_discover
            if (ViewBindings.findChildViewById<CardView>(view, R.id.card_discover) != null) {
                missingId = R.id.frame_progress
                if (ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.frame_progress) != null) {
                    missingId = R.id.guideline6
                    if (ViewBindings.findChildViewById<Guideline>(view, R.id.guideline6) != null) {
                        missingId = R.id.guideline7
                        if (ViewBindings.findChildViewById<Guideline>(view, R.id.guideline7) != null) {
                            // Optional view, its absence is not an error
                            ViewBindings.findChildViewById<Guideline>(view, R.id.guideline72)
                            missingId = R.id.img_discover
                            val imgDiscover =
                                ViewBindings.findChildViewById<TestImageView>(view, R.id.img_discover)
                            if (imgDiscover != null) {
                                missingId = R.id.progress_time
                                val progressTime =
                                    ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_time)
                                if (progressTime != null) {
                                    missingId = R.id.tv_estimated_time
                                    val tvEstimatedTime =
                                        ViewBindings.findChildViewById<TextView>(view, R.id.tv_estimated_time)
                                    if (tvEstimatedTime != null) {
                                        missingId = R.id.tv_percent
                                        val tvPercent =
                                            ViewBindings.findChildViewById<TextView>(view, R.id.tv_percent)
                                        if (tvPercent != null) {
                                            return FragmentProcessBinding(
                                                view as ConstraintLayout,
                                                btnCancel,
                                                imgDiscover,
                                                progressTime,
                                                tvEstimatedTime,
                                                tvPercent
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some required view was not found; getResourceName turns the id into
        // its resource name for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    fun getProcessViewModel(): GenerateViewModel {
        return processViewModell
    }

    override fun setupViews() {
        val animationRes = arrayListOf(
            R.drawable.blur_animation_01, R.drawable.blur_animation_02, R.drawable.blur_animation_03,
            R.drawable.blur_animation_04, R.drawable.blur_animation_05, R.drawable.blur_animation_06,
            R.drawable.blur_animation_07, R.drawable.blur_animation_08, R.drawable.blur_animation_09,
            R.drawable.blur_animation_10, R.drawable.blur_animation_11, R.drawable.blur_animation_12,
            R.drawable.blur_animation_13, R.drawable.blur_animation_14, R.drawable.blur_animation_15
        )

        // Each view gets its own animation; onDestroyView stops and drops the previous one.
        frameAnimation = AnimationDrawable()
        // Fifteen frames at 100 ms each give a 1.5 s cycle. A drawable that fails to load is
        // skipped rather than failing, which shortens the cycle.
        for (i in animationRes) {
            val frame = ContextCompat.getDrawable(requireContext(), i)
            frame?.let { frameAnimation?.addFrame(it, 100) }
        }
        val imageView = binding.imgDiscover
        imageView.setImageDrawable(frameAnimation)
        frameAnimation?.start()

        binding.imgDiscover.clipToOutline = true
        // The countdown and the progress task get this fragment and a number, and the same pattern
        // is used for every ProcessResultCallback below. Which number they receive selects their
        // behaviour inside those classes.
        UiCountDownTimer(this, 1).start()
        // A fresh Timer per view; it ticks every 100 ms after a 100 ms wait. startTime is passed
        // along so elapsed time can be measured from the moment the view was set up.
        progressTimer = Timer()
        val startTime = Calendar.getInstance().timeInMillis
        progressTimer?.scheduleAtFixedRate(
             ProgressTask(startTime, this, 2),
             100, 100
        )
        // The transition name must match the one set on the source screen for a shared-element
        // transition to connect; the name comes from the arguments or the default.
        ViewCompat.setTransitionName(binding.imgDiscover, sharedElementName)
        getProcessViewModel().resultLiveData.observe(
            viewLifecycleOwner,
            FunctionObserver(ProcessResultCallback(this, 0))
        )
        getProcessViewModel().promptRefused.observe(
            viewLifecycleOwner,
            FunctionObserver(ProcessResultCallback(this, 1))
        )
        getProcessViewModel().endpointHost.observe(
            viewLifecycleOwner,
            FunctionObserver(ProcessResultCallback(this, 2))
        )

        // Short delay unless free mode with delayed generation is on
        val delay =
            if (isOnboarding) 400L
            else if ((getActivity()?.getPreferences(Context.MODE_PRIVATE)?.getBoolean(
                    "IS_FREE_MODE", true
                ) ?: true).not()
            ) {
                400L
            } else if (getActivity()
                    ?.getPreferences(Context.MODE_PRIVATE)?.getBoolean(
                        "IS_DELAY_GENERATE",
                        false
                    ) ?: true
            ) {
                getActivity()?.getPreferences(Context.MODE_PRIVATE)
                    ?.getLong("TRIAL_DELAY", 10000L) ?: 10000L
            } else {
                400L
            }

        ProcessTimer(
            delay,
            this
        ).start()
        AppUtils.bindClickAction(binding.root) {
        }
        binding.btnCancel.setOnClickListener(ConfirmRateClickListener(this, 0))
        getProcessViewModel().cacheHolder.observe(
            viewLifecycleOwner,
            FunctionObserver(ProcessResultCallback(this, 3))
        )

        // The combined LiveData lets one observer react when either the subscription status or the
        // pending purchase changes.
        AppUtils.combineLiveData(
            resultViewModell.statusLiveData,
            resultViewModell.pendingPurchaseLiveData
        ).observe(
            viewLifecycleOwner,
            FunctionObserver(ProcessResultCallback(this, 4))
        )
    }

    /**
     * isInstantRetry is stored in forceTokenRefresh before the App Check call, so a retry can ask
     * for a new token instead of a cached one.
     */
    fun startGeneration(isInstantRetry: Boolean) {
        val activity = activity ?: return
        forceTokenRefresh = isInstantRetry
        val data = generateData ?: return

        ActivityHelper.getEndPoint(activity)
        val isOnboarding = isOnboarding

        val mainActivity = activity as? MainActivity
        if (mainActivity != null) {
            val credits = ActivityHelper.getCredits(mainActivity)
            val bundle = Bundle()
            bundle.putInt("credit_number", credits)
            bundle.putBoolean("is_onboarding", isOnboarding)
            val analytics = mainActivity.analytics
            analytics.logEvent("generate", bundle)
            // The counter is read, raised by one and written back; the first call logs generate_1,
            // the next generate_2. apply writes asynchronously, so the event name does not wait
            // for the disk write.
            val numberGenerate =
                mainActivity.getPreferences(Context.MODE_PRIVATE).getInt("NUMBER_GENERATE", 0) + 1
            val pref = mainActivity.getPreferences(Context.MODE_PRIVATE).edit()
            pref.putInt("NUMBER_GENERATE", numberGenerate)
            pref.apply()
            analytics.logEvent("generate_$numberGenerate", Bundle())
        }
        // An empty inputImage means a text-only request. If no token can be obtained, the request
        // is still sent, with an empty token.
        if (data.inputImage.isEmpty()) {
            val failureListener = OnFailureListener {
                requestAIArt(data, "")
            }

            FirebaseAppCheck.getInstance()
                .getAppCheckToken(forceTokenRefresh)
                .addOnSuccessListener(
                    OnSuccessListener { tokenResult ->
                        requestAIArt(data, tokenResult.token)
                    }
                ).addOnFailureListener(
                    failureListener
                )
        } else {
            // A second attachment check for the image path only, because requireContext below
            // would throw once the fragment is detached.
            if (this.activity == null || context == null) return
            val imagePath = if (parentId.isNotEmpty() && !data.inputImage.startsWith("content://")) {
                val cw = ContextWrapper(requireContext().applicationContext)
                val directory = cw.getDir(parentId, Context.MODE_PRIVATE)
                File(directory, data.inputImage)
            } else {
                data.inputImage
            }
            // Bound to this fragment's lifecycle, so Glide drops the request if the fragment is
            // destroyed first. The bitmap is sized for a 1024 by 1024 target, and disk caching is
            // off, so the file is read fresh each time.
            val imageLoader = Glide.with(this).asBitmap()
                .apply(RequestOptions().override(1024, 1024))
                .load(imagePath)
            imageLoader
                .diskCacheStrategy(
                    DiskCacheStrategy.NONE
                ).into(
                    ResultImageTarget(
                        data,
                        this
                    )
                )
        }
    }

    /**
     * Used for requests that carry an input bitmap. The endpoint comes from ActivityHelper while
     * attached and from the fixed fallback otherwise. InviteCodeCallback gets the same data,
     * bitmap and token, so it can repeat the call.
     */
    fun requestImageToImage(data: GenerateData, bitmap: Bitmap, token: String) {
        val activity = activity
        val endPoint =
            if (activity != null) ActivityHelper.getEndPoint(activity) else "https://generator.example/"
        val args = getAnalyticsParams()
        getProcessViewModel().requestImageToImage(
            endPoint,
            InviteCodeCallback(this, data, bitmap, token),
            context,
            data,
            bitmap,
            token,
            args,
            resultId,
            parentId
        )
    }

    /**
     * Text-only counterpart of requestImageToImage. TextRequestRetry holds the data and token for
     * a repeat; resultId and parentId come from the arguments and stay empty when newInstance
     * created the fragment.
     */
    fun requestAIArt(data: GenerateData, token: String) {
        val activity = activity
        val endPoint =
            if (activity != null) ActivityHelper.getEndPoint(activity) else "https://generator.example/"
        val args = getAnalyticsParams()
        getProcessViewModel().requestAIArt(
            endPoint,
            TextRequestRetry(this, data, token),
            context,
            data,
            token,
            args,
            resultId,
            parentId
        )
    }


    /**
     * The timer is cancelled before the attachment check, so progress ticks stop even when nothing
     * can be popped.
     */
    fun dismissProcess() {
        progressTimer?.cancel()
        progressTimer = null
        if (context == null) {
            return
        }
        if (!isShowProcess) {
            // Outside a ResultFragment, this fragment removes itself from its own back stack.
            parentFragmentManager.popBackStack()
        } else {
            // Inside a ResultFragment, the ResultFragment's own manager pops it, closing the whole
            // result screen. Under any other parent nothing is popped.
            val preview = this.parentFragment
            (if (preview is ResultFragment) preview else null)?.parentFragmentManager?.popBackStack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundleArguments = arguments
        if (bundleArguments != null) {
            bundleArguments.getSerializable("AI_ART_DATA")
            isOnboarding = bundleArguments.getBoolean("IS_ONBOARDING", false)
            resultId = bundleArguments.getString(
                "ID_FEED",
                ""
            )
            parentId = bundleArguments.getString(
                "PARENT_ID",
                ""
            )
            // newInstance always sets this to true, so instances made there close through the
            // ResultFragment branch of dismissProcess.
            isShowProcess = bundleArguments.getBoolean("IS_SHOW_PROCESS", false)
            sharedElementName = bundleArguments.getString("SHARED_ELEMENT_NAME")
                ?: "SHARED_ELEMENT_NAME"
            generateData = bundleArguments.getSerializable("GENERATE_DATA") as? GenerateData
            val isCheckValid: Boolean =
                bundleArguments.getBoolean("IS_CHECK_VALID", false)
            this.isCheckValid = isCheckValid
        }

        // Registered with this fragment as the lifecycle owner, so the dispatcher removes the
        // callback when the fragment is destroyed. It starts enabled and takes back presses while
        // the screen is shown.
        val activity = activity as? ComponentActivity
        if (activity != null) {
            val onBackPressExit =
                activity.onBackPressedDispatcher
            onBackPressExit.addCallback(
                this,
                BackPressCallback(
                    true,
                    2,
                )
            )
        }
    }

    override fun onDestroy() {
        val activity = activity as? MainActivity
        if (activity != null) {
            activity.crashlytics.log("test_finish_loading_screen")
        }
        super.onDestroy()
    }

    /**
     * Cancels the timer and stops the animation before the view goes away; clearing the image
     * drawable stops the ImageView from holding the old frames.
     */
    override fun onDestroyView() {
        progressTimer?.cancel()
        progressTimer = null
        frameAnimation?.stop()
        frameAnimation = null
        binding.imgDiscover.setImageDrawable(null)
        super.onDestroyView()
    }

    /** The result is there: full progress, and the close button stays hidden. */
    fun showCompleted() {
        // The flag is set before the view check, so it is recorded even when the result arrives
        // without a view.
        isCompleted = true
        if (view == null) return
        // The bar and the label are both set to 100 here, whatever the progress task last showed.
        binding.progressTime.progress = 100
        binding.tvPercent.text = getString(R.string.start_process_percent, 100)
    }

    companion object {
        /** Expected length of a generation, for the progress shown meanwhile. */
        const val ESTIMATED_TIME_MS = 15000L

        /**
         * The Process screen inside a ResultFragment: on success the preview replaces it there.
         */
        @JvmStatic
        fun newInstance(
            generateData: GenerateData?,
            onBoarding: Boolean = false,
            checkValid: Boolean = false
        ): ProcessFragment {
            // Sets only the four keys below. ID_FEED, PARENT_ID and SHARED_ELEMENT_NAME are
            // absent, so onCreate uses its defaults for them. A null generateData is stored as is,
            // and startGeneration then returns early.
            return ProcessFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("GENERATE_DATA", generateData)
                    putBoolean("IS_ONBOARDING", onBoarding)
                    putBoolean("IS_CHECK_VALID", checkValid)
                    putBoolean("IS_SHOW_PROCESS", true)
                }
            }
        }
    }
}
