/*
 * The second onboarding step collects an art prompt and then opens ResultFragment inside the
 * parent onboarding fragment. Focus on the prompt field switches between two states: either the
 * custom keyboard row is shown and the input background is paused, or the keyboard is hidden and
 * the background animates. onResume scatters pairs of short random labels over frameBackground,
 * and each pair fades in one label after the other. onPause cancels those animations and removes
 * the labels, so every resume builds a fresh layout instead of adding to an old one.
 */
package com.caltabex.aiartgenerator.ui.onboarding

import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment

import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.GenerateData

import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment
import databinding.FragmentOnBoardingSecondBinding
import app.util2.AppUtils
import app.util2.AppUtils.fadeOut
import app.util2.AppUtils.hideKeyboard
import app.util2.AppUtils.setOnSafeClick
import listeners.OnBoardingAnimationListener
import app.util2.AppUtils.runWithCallback

import java.util.Random

class OnBoardingSecondFragment :
    BaseFragment<FragmentOnBoardingSecondBinding>() {

    companion object {

        /**
         * Sets the background animation state of the input layout.
         *
         * This function controls the background animation based on the provided boolean value.
         * When the input boolean is true, it starts the background animation and sets
         * all image views within the GradientFrameLayout to visible. Else,
         *  it pauses the animation and sets the visibility of all image views to GONE.
         *
         * @param fragment OnBoardingSecondFragment - The second onboarding fragment whose
         * input layout is updated.
         * @param isAnimating Boolean - True to start and make views visible, false to pause and hide
         * views.
         */
        @JvmStatic
        fun setBackgroundAnimating(fragment: OnBoardingSecondFragment, isAnimating: Boolean) {
            // Works on the animator and imageViews held by the nested input view. Pausing rather
            // than hiding the whole view keeps the input itself on screen while the decorative
            // images go GONE.
            fragment.binding.layoutInput.layoutInput.apply {
                if (isAnimating) {
                    animator.start()
                    imageViews.forEach {
                        it.visibility = View.VISIBLE
                    }
                } else {
                    animator.pause()
                    imageViews.forEach {
                        it.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun createBinding(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): FragmentOnBoardingSecondBinding {
        // attachToRoot is false because the fragment attaches the returned root itself. Attaching
        // here as well would add it to the container twice.
        return FragmentOnBoardingSecondBinding.bind(
            inflater.inflate(
                R.layout.fragment_on_boarding_second,
                container,
                false,
            ),
        )
    }

    override fun setupViews() {
        val edtGenerate = binding.layoutInput.edtGenerate
        // Clearing focus here reaches the focus listener below, which hides the keyboard row and
        // restarts the background.
        edtGenerate.onCancelTextInput = {
            binding.layoutInput.edtGenerate.clearFocus()
        }
        // While the prompt has focus the keyboard row shows and the gradient rests.
        edtGenerate.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (view == null) return@OnFocusChangeListener
            // The null-view guard stops a focus change that arrives after the view is destroyed
            // from touching the binding's views.
            binding.layoutKeyboard.root.visibility = if (hasFocus) View.VISIBLE else View.GONE
            setBackgroundAnimating(this, !hasFocus)
            if (hasFocus) AppUtils.showKeyboard(v) else hideKeyboard()
        }
        // Returns true, consuming the action, only for DONE and GO. Every other action id returns
        // false, so the editor's default handling still runs.
        val listener = TextView.OnEditorActionListener { v, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO).also {
                if (it) {
                    hideKeyboard()
                    v.clearFocus()
                }
            }
        }
        binding.layoutInput.edtGenerate.setOnEditorActionListener(
            listener,
        )

        // This runs after the focus listener is attached, so if the field held focus, the listener is
        // told it was lost.
        binding.layoutInput.edtGenerate.clearFocus()
        // Continue is dimmed while the prompt is empty.
        edtGenerate.doAfterTextChanged {
            // The alpha is visual only. The button stays clickable, and its click handler does its
            // own empty check.
            if (view != null) binding.btnContinue.alpha = if (it.isNullOrEmpty()) 0.5f else 1f
        }
        binding.apply {
            btnRandomInspiration.setOnClickListener {
                edtGenerate.setText(AppUtils.randomPrompt())
                // Puts the cursor after the new prompt. The text watcher above then restores
                // Continue to full alpha.
                edtGenerate.setSelection(edtGenerate.length())
            }
            parentLayout.setOnClickListener {
                hideKeyboard()
                edtGenerate.clearFocus()
            }

            // An empty prompt only warns; otherwise the art is rendered.
            btnContinue.setOnClickListener {
                // Only a truly empty string is rejected, so a prompt of spaces still goes on to
                // onRenderArt.
                if (edtGenerate.text.toString().isEmpty()) {
                    AppUtils.showMessageToast(requireContext())
                } else {
                    hideKeyboard()
                    edtGenerate.clearFocus()
                    onRenderArt()
                }
            }

            layoutKeyboard.btnClearText.setOnSafeClick {
                binding.layoutInput.edtGenerate.setText("")
            }
            layoutKeyboard.btnDone.setOnSafeClick {
                hideKeyboard()
                binding.layoutInput.edtGenerate.clearFocus()
            }
            layoutKeyboard.btnParse.setOnSafeClick {
                // on below line we are creating a variable for
                // our clip board manager.
                val clipboard =
                    requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // on below line we are getting data from our clipboard and adding it to a item
                val item = clipboard.primaryClip?.getItemAt(0)
                // on below line we are specifying data from our
                // item to a variable for our string
                val clip = item?.text ?: ""
                // on below line we are appending our
                // string to the text of the input.

                binding.layoutInput.edtGenerate.apply {
                    // Appends with no separator. For example, "cat" plus a pasted "dog" becomes
                    // "catdog", and the cursor then moves to the end.
                    setText("$text$clip")
                    setSelection(length())

                }
            }
        }
    }


    override fun onResume() {
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels

        // The screen is split into a 5-row by 3-column grid. For a 1080x2400 display each cell is
        // 360 by 480 pixels.
        val alphanumericChars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        val numRows = 5
        val numCols = 3
        val cellHeight = screenHeight.toFloat() / numRows
        val cellWidth = screenWidth.toFloat() / numCols

        // currentX and currentY mark the right and bottom edges of the current cell. They start at
        // the first cell and move left to right, then top to bottom, until currentY passes the
        // screen height. With 1080 wide, X goes 360, 720, 1080, and the next value of 1440 wraps
        // back to 360 on the next row, giving 15 cells in that case.
        var currentX = cellWidth
        var currentY = cellHeight

        while (currentY <= screenHeight) {
            val numChars = Random().nextInt(2) + 1
            // Random string length of 1 or 2
            val randomString = (1..numChars).map {
                alphanumericChars[kotlin.random.Random.nextInt(alphanumericChars.size)]
            }.joinToString("")

            val textView = TextView(requireContext())
            val textView2 = TextView(requireContext())

            val font = ResourcesCompat.getFont(requireContext(), R.font.gelion_medium)
            textView.typeface = font
            textView.text = randomString
            textView.textSize = 20f
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_50))
            textView2.typeface = font
            textView2.text = randomString
            textView2.textSize = 20f
            textView2.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_50))

            val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
            )
            textView.layoutParams = params

            val params2 = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
            )
            textView2.layoutParams = params2

            // Subtracting one cell from the edge gives the cell's left and top. The random offset
            // then keeps the label inside the cell. For example, currentX 720 gives an x between
            // 360 and 719.
            val cellX =
                Random().nextInt(cellWidth.toInt()) + currentX.toInt() - cellWidth
            val cellY =
                Random().nextInt(cellHeight.toInt()) + currentY.toInt() - cellHeight

            // The second label is moved on one axis only. Values 0 and 1 move x by 40 pixels left
            // or right, plus the string length, so "a7" at x 400 with value 1 lands at 442. Values
            // 2 and 3 move y by 40 pixels up or down.
            val random = Random().nextInt(4)
            var x2 = cellX.toInt()
            var y2 = cellY.toInt()

            // The left and top margins place the label at (cellX, cellY) inside the background.
            // The right and bottom margins stay zero.
            val margins = ViewGroup.MarginLayoutParams(params).apply {
                setMargins(cellX.toInt(), cellY.toInt(), 0, 0)
            }
            binding.frameBackground.addView(textView, margins)
            when (random) {
                1 -> {
                    x2 = cellX.toInt() + 40
                    x2 += randomString.length
                }

                0 -> {
                    x2 = cellX.toInt() - 40
                    x2 += randomString.length
                }
            }
            when (random) {
                3 -> {
                    y2 = cellY.toInt() + 40
                }

                2 -> {
                    y2 = cellY.toInt() - 40
                }
            }
            val margins2 = ViewGroup.MarginLayoutParams(params2).apply {
                setMargins(x2, y2, 0, 0)
            }
            binding.frameBackground.addView(textView2, margins2)

            // Duration of each animation in milliseconds
            val duration = 800L
            // The start delay is a whole number of seconds from 0 to 5, so the pairs do not all
            // appear at once.
            val startOffset = Random().nextInt(6) * 1000L
            val fadeInTextView1 = AlphaAnimation(0f, 1f).apply {
                this.duration = duration
                this.startOffset = startOffset
                // fillAfter keeps the label fully opaque once its fade-in ends.
                this.fillAfter = true
            }
            val combineSet = AnimationSet(false)
            combineSet.addAnimation(fadeInTextView1)
            textView.startAnimation(fadeInTextView1)
            val fadeInTextView2 = AlphaAnimation(0f, 1f).apply {
                this.duration = duration
                // The second label waits one extra duration, 800 ms, so it starts fading in just
                // as the first one finishes.
                this.startOffset = startOffset + duration
                this.fillAfter = true
            }
            textView2.startAnimation(fadeInTextView2)
            fadeInTextView1.setAnimationListener(OnBoardingAnimationListener(fadeInTextView1, textView, 0))
            fadeInTextView2.setAnimationListener(
                OnBoardingAnimationListener(
                    fadeInTextView2,
                    textView2,
                    1,
                ),
            )
            // For two of the three possible random values, 0 and 2, both labels of the pair also
            // get fadeOut.
            if (Random().nextInt(3) != 1) {
                textView.fadeOut()
                textView2.fadeOut()
            }
            currentX += cellWidth
            if (currentX > screenWidth) {
                currentX = cellWidth
                currentY += cellHeight
            }
        }
        // The labels are built before the superclass callback runs.
        super.onResume()
    }

    fun onRenderArt() {
        // The prompt is taken exactly as typed, without trimming.
        val generateData = GenerateData(binding.layoutInput.edtGenerate.text.toString())
        val fragment = ResultFragment().apply {
            // These keys tell ResultFragment to show its processing state, to treat this as
            // onboarding, and that there is an empty feed id.
            arguments = Bundle().apply {
                putBoolean("IS_SHOW_PROCESS", true)
                putSerializable("GENERATE_DATA", generateData)
                putString("ID_FEED", "")
                putBoolean("IS_ON_BOARDING", true)
            }
            // When ResultFragment calls onProcessStart, this fragment runs onRenderArt again
            // through runWithCallback. That builds a new ResultFragment from whatever prompt the
            // field holds at that moment.
            onProcessStart = {
                this@OnBoardingSecondFragment.runWithCallback {
                    onRenderArt()
                }
            }
        }
        // Navigation happens only when the parent is an OnBoardingMainFragment. Otherwise this call does
        // nothing.
        val parent: Fragment? = (this.parentFragment as? OnBoardingMainFragment)
        if (parent != null) {
            parent.childFragmentManager
                .beginTransaction()
                .apply {
                    // The four animations are for enter, exit, pop-enter and pop-exit, in that
                    // order.
                    setCustomAnimations(
                        R.anim.slide_in,
                        R.anim.fade_out,
                        R.anim.fade_in,
                        R.anim.slide_out,
                    )
                    // The result replaces the content of root_layout in the parent's child
                    // manager. Being on the back stack, it lets back navigation return to this
                    // prompt screen.
                    replace(R.id.root_layout, fragment)
                    addToBackStack(null)
                }
                .commit()
        }
    }

    override fun onPause() {
        // Each label's animation is cancelled and detached before its view is removed. This pairs
        // with onResume, which adds a new set of labels on every resume.
        val count = binding.frameBackground.childCount
        for (i in 0 until count) {
            val textView = binding.frameBackground.getChildAt(i)
            textView.animation.cancel()
            textView.animation = null
        }
        binding.frameBackground.removeAllViews()
        // This runs after removeAllViews, so it finds no children left to remove.
        binding.frameBackground.removeAllViewsInLayout()
        super.onPause()
    }
}
