/*
 * Runs the second onboarding screen, where the user types or pastes a prompt, and decides where
 * generation leads once clickGenerate emits. createBinding builds the view binding by hand and
 * throws on any missing required view. setupViews wires the input field, the keyboard row buttons
 * and the click listeners, and starts billing. It then chains LiveData: product details and
 * purchases feed purchased, the onboarding and device flags feed checkedOnBoarding, and those two
 * plus clickGenerate pick between the home screen and ResultFragment. onResume fills
 * frameBackground with a grid of fading random strings and onPause tears them down, so each resume
 * rebuilds the background.
 */
package com.caltabex.aiartgenerator.ui.onboarding.generate_onboard

import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.billing.BillingViewModel
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.ui.custom.CustomEditText
import com.caltabex.aiartgenerator.ui.custom.onboard.GradientFrameLayout
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.onboarding.OnBoardingMainFragment
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment
import com.caltabex.aiartgenerator.utils.combineLatest
import app.util2.AppUtils
import app.util2.AppUtils.hideKeyboard
import app.util2.AppUtils.setOnSafeClickListener
import com.caltabex.aiartgenerator.utils.shake
import databinding.FragmentOnBoardingSecondBinding
import databinding.LayoutInputBinding
import databinding.LayoutKeyboardBinding
import listeners.OnBoardingAnimationListener
import listeners.OnBoardingClickListener
import listeners.OnBoardingFocusChangeListener
import textinput.EditorActionListener
import textinput.TextChangedWatcher
import java.util.Random

class OnBoardingSecondFragment : BaseFragment<FragmentOnBoardingSecondBinding>() {

    /**
     * Holds the purchased, checkedOnBoarding and clickGenerate LiveData that setupViews combines;
     * viewModels() scopes it to this fragment.
     */
    val generateViewModel: OnBoardGenerateViewModel by viewModels()
    /**
     * Started by initBilling in setupViews; its productDetails and purchases together set
     * generateViewModel.purchased.
     */
    private val billingViewModel: BillingViewModel by viewModels()

    companion object {
        // Index of the clipboard item that the paste button reads.
        private const val INITIAL_INDEX = 0

        // Needs a live binding because requireBinding is used. True starts the animator, sets the
        // flag and shows every image view. False clears the flag, pauses the animator rather than
        // cancelling it, and hides the image views with GONE so they take no space.
        fun setAnimating(fragment: OnBoardingSecondFragment, animating: Boolean) {
            val layoutInput = fragment.requireBinding().layoutInput.layoutInput
            if (animating) {
                layoutInput.animator.start()
                layoutInput.isAnimating = true
                for (imageView in layoutInput.imageViews) {
                    imageView.visibility = View.VISIBLE
                }
            } else {
                layoutInput.isAnimating = false
                layoutInput.animator.pause()
                for (imageView in layoutInput.imageViews) {
                    imageView.visibility = View.GONE
                }
            }
        }

        // Sends the current field text to ResultFragment with a fixed step of 25 and theme "T2".
        // The transaction runs in the parent's child manager, so nothing happens if the parent is
        // not an OnBoardingMainFragment. Adding to the back stack lets back return to this screen.
        fun navigateToResult(fragment: OnBoardingSecondFragment) {
            val resultFragment = ResultFragment.newInstance(
                GenerateData(
                    prompt = fragment.requireBinding().layoutInput.edtGenerate.text.toString(),
                    step = 25,
                    themeId = "T2"
                ),
                isCheckValid = false,
                isOnBoarding = true
            )
            // A 403 code shows the forbidden dialog. Any other code, null included, offers a retry
            // that calls navigateToResult again, which builds a fresh ResultFragment from whatever
            // text the field holds then.
            resultFragment.onProcessStart = { code: Any? ->
                when (code) {
                    403 -> {
                        AppUtils.showForbiddenDialog(fragment)
                    }

                    else -> {
                        AppUtils.showRetryDialog(fragment) {
                            navigateToResult(fragment)
                        }
                    }
                }

            }
            (fragment.parentFragment as? OnBoardingMainFragment)?.childFragmentManager?.beginTransaction()
                ?.apply {
                    // The order is enter, exit, pop enter, pop exit, so popping the back stack
                    // fades this screen in and slides the result out.
                    setCustomAnimations(
                        R.anim.slide_in,
                        R.anim.fade_out,
                        R.anim.fade_in,
                        R.anim.slide_out
                    )
                    replace(R.id.root_layout, resultFragment)
                    addToBackStack(null)
                    commit()
                }
        }
    }

    /**
     * Only builds the exception, and callers throw it; the message uses the resource entry name of
     * the missing id.
     */
    private fun missingView(root: View, id: Int) =
        NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    /**
     * Inflates without attaching, so the container only supplies layout params. Required views
     * throw through missingView, and the input and keyboard children are looked up inside their
     * own included roots.
     */
    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentOnBoardingSecondBinding {
        val view = inflater.inflate(R.layout.fragment_on_boarding_second, container, false)
        val btnContinue = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btn_continue)
            ?: throw missingView(view, R.id.btn_continue)
        val btnRandomInspiration = ViewBindings.findChildViewById<TableRow>(view, R.id.btn_random_inspiration)
            ?: throw missingView(view, R.id.btn_random_inspiration)
        val frameBackground = ViewBindings.findChildViewById<FrameLayout>(view, R.id.frame_background)
            ?: throw missingView(view, R.id.frame_background)
        // guideline22 is required only as a presence check; it is not passed to the binding.
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline22)
            ?: throw missingView(view, R.id.guideline22)
        // Optional guidelines, not kept in the binding
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline64)
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline65)

        val layoutInputView = ViewBindings.findChildViewById<View>(view, R.id.layout_input)
            ?: throw missingView(view, R.id.layout_input)
        val edtGenerate = ViewBindings.findChildViewById<CustomEditText>(layoutInputView, R.id.edt_generate)
            ?: throw missingView(layoutInputView, R.id.edt_generate)
        val gradientLayout = ViewBindings.findChildViewById<GradientFrameLayout>(layoutInputView, R.id.layout_input)
            ?: throw missingView(view, R.id.layout_input)
        // Casts the included root to CardView, which throws ClassCastException if the layout's
        // root is a different type.
        val layoutInput = LayoutInputBinding(layoutInputView as CardView, edtGenerate, gradientLayout, 4)

        val layoutKeyboardView = ViewBindings.findChildViewById<View>(view, R.id.layout_keyboard)
            ?: throw missingView(view, R.id.layout_keyboard)
        val btnClearText = ViewBindings.findChildViewById<TextView>(layoutKeyboardView, R.id.btn_clear_text)
            ?: throw missingView(layoutKeyboardView, R.id.btn_clear_text)
        val btnDone = ViewBindings.findChildViewById<TextView>(layoutKeyboardView, R.id.btn_done)
            ?: throw missingView(layoutKeyboardView, R.id.btn_done)
        val btnParse = ViewBindings.findChildViewById<TextView>(layoutKeyboardView, R.id.btn_parse)
            ?: throw missingView(layoutKeyboardView, R.id.btn_parse)
        // The keyboard include's root must be a TableRow, and the same row fills both row slots of
        // the binding.
        val keyboardRow = layoutKeyboardView as TableRow
        val layoutKeyboard = LayoutKeyboardBinding(keyboardRow, btnClearText, btnDone, btnParse, keyboardRow)

        val parentLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.parent_layout)
            ?: throw missingView(view, R.id.parent_layout)
        // tv_random must exist but is not kept.
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_random)
            ?: throw missingView(view, R.id.tv_random)

        return FragmentOnBoardingSecondBinding(
            view as RelativeLayout,
            btnContinue,
            btnRandomInspiration,
            frameBackground,
            layoutInput,
            layoutKeyboard,
            parentLayout
        )
    }

    override fun setupViews() {
        requireBinding().layoutInput.edtGenerate.onCancelTextInput = {
            requireBinding().layoutInput.edtGenerate.clearFocus()
        }
        // The focus listener is installed before clearFocus below, so a focus loss at that point
        // reaches it.
        requireBinding().layoutInput.edtGenerate.onFocusChangeListener = OnBoardingFocusChangeListener(this)

        requireBinding().layoutInput.edtGenerate.setOnEditorActionListener(EditorActionListener(this, 3))
        requireBinding().layoutInput.edtGenerate.clearFocus()

        requireBinding().layoutInput.edtGenerate.addTextChangedListener(TextChangedWatcher(this, 2))

        requireBinding().btnRandomInspiration.setOnClickListener(OnBoardingClickListener(this, 0))
        requireBinding().parentLayout.setOnClickListener(OnBoardingClickListener(this, 1))
        requireBinding().btnContinue.setOnClickListener(OnBoardingClickListener(this, 2))

        // Emptying the field also goes through the TextChangedWatcher attached above.
        requireBinding().layoutKeyboard.btnClearText.setOnSafeClickListener {
            requireBinding().layoutInput.edtGenerate.setText("")
        }
        // Hides the keyboard and drops focus, the same end state as the cancel callback set at the
        // top of this method.
        requireBinding().layoutKeyboard.btnDone.setOnSafeClickListener {
            hideKeyboard()
            requireBinding().layoutInput.edtGenerate.clearFocus()
        }
        requireBinding().layoutKeyboard.btnParse.setOnSafeClickListener {
            val clipboard =
                requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

            // Falls back to an empty string when there is no clip or the first item has no text,
            // so pasting then leaves the field unchanged.
            val pasteData = clipboard.primaryClip?.getItemAt(INITIAL_INDEX)?.text
                ?: ""

            // Appends to the end instead of inserting at the cursor, then moves the cursor to the
            // end; "cat" plus " on moon" gives "cat on moon" with the cursor at 11.
            requireBinding().layoutInput.edtGenerate.setText(requireBinding().layoutInput.edtGenerate.text.toString() + pasteData)
            requireBinding().layoutInput.edtGenerate.setSelection(requireBinding().layoutInput.edtGenerate.length())
        }

        val androidId = Settings.Secure.getString(requireActivity().contentResolver, Settings.Secure.ANDROID_ID)
        // The device id goes to the view model, which can then set hasAndroidId, one of the two
        // inputs combined below.
        generateViewModel.fetchAndroidId(androidId)

        billingViewModel.initBilling(requireContext())

        // Either a bought product or an active subscription counts as purchased.
        val purchaseStatus = billingViewModel.productDetails.combineLatest(billingViewModel.purchases)
        purchaseStatus.observe(viewLifecycleOwner) { status ->
            val (isProductPurchased, isActiveSubscription) = status
            generateViewModel.purchased.value = isProductPurchased || isActiveSubscription
        }

        // Onboarding counts as checked when either the stored onboarding flag or the device check
        // is true.
        val checkedOnBoarding = generateViewModel.hasOnBoarding.combineLatest(generateViewModel.hasAndroidId)
        checkedOnBoarding.observe(viewLifecycleOwner) { status ->
            val (isCheckedOnBoarding, isCheckedDevices) = status
            generateViewModel.checkedOnBoarding.value = isCheckedOnBoarding || isCheckedDevices
        }

        val navigationStatus =
            generateViewModel.checkedOnBoarding.combineLatest(generateViewModel.purchased)
                .combineLatest(generateViewModel.clickGenerate)
        // Loading is hidden on every emission and shown again only on the home path. The
        // clickGenerate value itself is never read; only the onboarding and purchase pair decides
        // where to go. The click is used up here, so a rebuilt view or a later purchase update
        // does not navigate again.
        navigationStatus.observe(viewLifecycleOwner) { results ->
            hideLoading()
            generateViewModel.clickGenerate.value = null

            // Only an onboarded, unpaid user goes home; a user not yet onboarded, or one who has
            // paid, goes to ResultFragment.
            val (onboardingCompleted, purchased) = results.first
            if (onboardingCompleted && !purchased) {
                showLoading()
                val homeFragment = HomeFragment.newInstance(isFromOnBoarding = true)
                (activity as? MainActivity)?.viewModel?.finishOnBoarding(requireActivity())
                replaceFragment(homeFragment)
            } else {
                navigateToResult(this)
            }
        }
    }

    /**
     * Listeners are removed before cancel because cancelling an Animator invokes onAnimationCancel
     * and onAnimationEnd on listeners still attached. The card's children are then removed.
     */
    override fun onDestroyView() {
        val layoutInput = requireBinding().layoutInput.layoutInput
        layoutInput.isAnimating = false
        for (i in 0 until layoutInput.childCount) {
            val child = layoutInput.getChildAt(i)
            child.animation?.cancel()
            child.clearAnimation()
            child.animation = null
        }
        layoutInput.animator.removeAllListeners()
        layoutInput.animator.cancel()
        layoutInput.removeAllViews()
        layoutInput.removeAllViewsInLayout()
        super.onDestroyView()
    }

    override fun onResume() {
        // Uses the full display size from system resources, not the fragment's measured size.
        val height = Resources.getSystem().displayMetrics.heightPixels
        val width = Resources.getSystem().displayMetrics.widthPixels

        val stringChar = ('a'..'z') + ('A'..'Z') + ('0'..'9')

        // Define grid
        val rows = 5
        val columns = 3
        // On a 1080 by 2400 display, cellHeight is 480 and cellWidth is 360, so the loop places
        // one cell in each of 15 grid slots, with two TextViews per slot.
        val cellHeight = height / rows.toFloat()
        val cellWidth = width / columns.toFloat()

        var i: Float = cellHeight
        var j: Float = cellWidth
        val random = Random()

        while (i <= height) {
            // Each cell shows one or two characters drawn from the 62 letters and digits.
            val sizeInput = random.nextInt(2) + 1
            val sb = (1..sizeInput).map { kotlin.random.Random.nextInt(stringChar.size) }.map(stringChar::get)
                .joinToString("")

            val tvPrompt = TextView(requireContext()).apply {
                typeface = ResourcesCompat.getFont(requireContext(), R.font.gelion_medium)
                text = sb
                textSize = 20f
                setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.gray_50
                    )
                )
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            }
            // The shadow copies the prompt's text and style exactly; only its position and timing
            // differ.
            val tvShadow = TextView(requireContext()).apply {
                typeface = ResourcesCompat.getFont(requireContext(), R.font.gelion_medium)
                text = sb
                textSize = 20f
                setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.gray_50
                    )
                )
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            }

            val params1 = tvPrompt.layoutParams as FrameLayout.LayoutParams
            val params2 = tvShadow.layoutParams as FrameLayout.LayoutParams

            // The value used as the left margin is a random x within the current column, from j -
            // cellWidth up to j - 1; with cellWidth 360 and j 720 it lands in 360..719.
            val leftRandom = (random.nextInt(cellWidth.toInt()) + j.toInt() - cellWidth).toInt()
            // Same as the left value, for the row: with cellHeight 480 and i 960 the top margin
            // lands in 480..959.
            val topRandom = (random.nextInt(cellHeight.toInt()) + i.toInt() - cellHeight).toInt()

            var leftShadow: Int = leftRandom
            var topShadow: Int = topRandom

            // Moves the shadow 40 px away from the prompt in one of four directions. Horizontal
            // moves also add the text length, so with two characters and leftRandom 500 the "left"
            // case gives 462.
            when (random.nextInt(4)) {
                0 -> {
                    // left
                    leftShadow -= 40
                    leftShadow += sb.length
                }

                2 -> {
                    // top
                    topShadow -= 40
                }

                3 -> {
                    // bottom
                    topShadow += 40
                }

                1 -> {
                    // right
                    leftShadow += 40
                    leftShadow += sb.length
                }
            }

            // Margins alone position each view, because the FrameLayout children keep their
            // default top-left gravity.
            val marginParams1 = ViewGroup.MarginLayoutParams(params1)
            marginParams1.setMargins(leftRandom, topRandom, 0, 0)
            requireBinding().frameBackground.addView(tvPrompt, marginParams1)

            val marginParams2 = ViewGroup.MarginLayoutParams(params2)
            marginParams2.setMargins(leftShadow, topShadow, 0, 0)
            requireBinding().frameBackground.addView(tvShadow, marginParams2)

            // The prompt fades in after a delay of 0 to 5 whole seconds. The shadow starts 800 ms
            // later, exactly when the prompt's fade ends; with delay 3000 the prompt fades over
            // 3000–3800 ms and the shadow over 3800–4600 ms. fillAfter keeps both at full alpha.
            val delay = random.nextInt(6) * 1000L
            val alphaPromptAnim = AlphaAnimation(0f, 1f).apply {
                duration = 800
                startOffset = delay
                fillAfter = true
            }
            val alphaAnimSet = AnimationSet(false)
            alphaAnimSet.addAnimation(alphaPromptAnim)
            tvPrompt.startAnimation(alphaPromptAnim)

            val alphaShadowAnim = AlphaAnimation(0f, 1f).apply {
                duration = 800
                startOffset = delay + 800
                fillAfter = true
            }
            tvShadow.startAnimation(alphaShadowAnim)

            alphaPromptAnim.setAnimationListener(OnBoardingAnimationListener(alphaPromptAnim, tvPrompt, 0))
            alphaShadowAnim.setAnimationListener(OnBoardingAnimationListener(alphaShadowAnim, tvShadow, 1))

            // Shakes both views unless the draw is 1, so about two cells in three shake.
            if (random.nextInt(3) != 1) {
                tvPrompt.shake()
                tvShadow.shake()
            }

            // Steps to the next column and wraps to the first column of the next row once past the
            // width; the loop stops when the row passes the height.
            j += cellWidth

            if (j > width) {
                j = cellWidth
                i += cellHeight
            }
        }

        super.onResume()
    }

    /**
     * Cancels and removes every background view so the next onResume starts from an empty frame;
     * without this, each resume would add another 30 views on top of the old ones.
     */
    override fun onPause() {
        for (i in 0 until requireBinding().frameBackground.childCount) {
            val child = requireBinding().frameBackground.getChildAt(i)
            child.animation?.cancel()
            child.clearAnimation()
            child.animation = null
        }
        requireBinding().frameBackground.removeAllViews()
        requireBinding().frameBackground.removeAllViewsInLayout()
        super.onPause()
    }
}
