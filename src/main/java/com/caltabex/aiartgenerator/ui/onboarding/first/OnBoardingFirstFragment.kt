/*
 * Shows the first onboarding page: a background of random circles drifting upward and a looping
 * carousel of sample prompts read from a JSON asset. setupViews builds the animations and loads
 * the list. It pads the list with the last item in front and the first item behind so the pager's
 * scroll listener can wrap around. It then wires the transformer, spacing and page listener.
 * Continue swaps this page for the second one inside the parent onboarding container. Tapping the
 * preview copies the current item's full prompt. The back button is swallowed while this page is
 * shown.
 */
package com.caltabex.aiartgenerator.ui.onboarding.first

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.model.DiscoverData
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.onboarding.OnBoardingMainFragment
import com.caltabex.aiartgenerator.ui.onboarding.generate_onboard.OnBoardingSecondFragment
import app.util2.AppUtils.click
import pager.DiscoverAdapter
import pager.PageChangeListener
import pager.PageScrollListener
import pager.PageTransformer
import pager.SpacingDecoration
import databinding.FragmentOnBoardingFirstBinding
import java.io.IOException
import java.util.Random

@Suppress("DEPRECATION")
class OnBoardingFirstFragment : BaseFragment<FragmentOnBoardingFirstBinding>() {

    /**
     * Holds the padded list shared by the adapter and the click handlers, so a pager position
     * indexes it directly.
     */
    val discoverItems = ArrayList<DiscoverData>()

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentOnBoardingFirstBinding = FragmentOnBoardingFirstBinding.inflate(inflater, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback is bound to this fragment's lifecycle, so back presses are consumed only
        // while it is at least started.
        activity?.onBackPressedDispatcher?.addCallback(this, onBack)

        (activity as? MainActivity)?.analytics?.logEvent("onboarding_begin", Bundle())
    }

    override fun setupViews() {
        // System display metrics give the full screen size in pixels, which sets the circles'
        // travel range.
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels

        (0..20).forEach { _ ->
            val size = Random().nextInt(50) + 20
            // The loop runs 21 times (0..20 inclusive), and each circle is 20 to 69 px square,
            // from nextInt(50) + 20.
            val circle = View(requireContext()).apply {
                layoutParams = FrameLayout.LayoutParams(size, size)
                setBackgroundResource(R.drawable.bg_circle)
            }

            binding.frameBackground.addView(circle)

            // X starts at a random point across the width and ends between -width and width-1
            // (with width 1080, from -1080 to 1079). Y runs from 5 px below the bottom edge to 70
            // px above the top.
            val animation = TranslateAnimation(
                Random().nextInt(screenWidth).toFloat(),
                (Random().nextInt(screenWidth * 2) - screenWidth).toFloat(),
                screenHeight.toFloat() + 5,
                -70f
            ).apply {
                // Durations are multiples of 7 s (7 to 35 s), and offsets are 0, 3.5, 7 or 10.5 s,
                // so the circles do not move in step.
                duration = (Random().nextInt(5) + 1) * 7000L
                startOffset = (Random().nextInt(4) * 3500L)
                fillAfter = false
                repeatCount = Animation.INFINITE
            }
            val anim = AlphaAnimation(0.1f, 1.0f).apply {
                duration = (Random().nextInt(5) * 500L)
                startOffset = 20
                repeatCount = Animation.INFINITE
            }

            // The true argument makes the set's own interpolator apply to its children.
            val animationSet = AnimationSet(true).apply {
                addAnimation(animation)
            }

            circle.startAnimation(animationSet)
        }

        // list.last() and list.first() below throw on an empty list, so the asset must hold at
        // least one item.
        val list = loadJsonData(requireContext())

        discoverItems.run {
            clear()
            // For [A, B, C] the list becomes [C, A, B, C, A], with the real items at positions 1
            // to size.
            add(list.last())
            addAll(list)
            add(list.first())
        }

        val adapter = DiscoverAdapter(discoverItems)
        binding.viewPager.adapter = adapter
        binding.viewPager.offscreenPageLimit = 1
        // Starts on position 2 without animating; in [C, A, B, C, A] that is B, and the preview
        // text is set to match.
        binding.viewPager.setCurrentItem(2, false)
        binding.tvPreview.text = discoverItems[2].shortPrompt

        //setting preview offset to reveal adjacent items
        val nextItemVisibleOffset =
            resources.getDimension(R.dimen.viewpager_next_item_visible) + resources.getDimension(
                R.dimen.viewpager_current_item_horizontal_margin
            )

        val pageTransformer = PageTransformer(nextItemVisibleOffset)

        //to keep the viewpager pages in bounds
        (binding.viewPager.getChildAt(0) as RecyclerView).layoutManager.let { layoutManager ->
            (binding.viewPager.getChildAt(0) as RecyclerView).addOnScrollListener(
                PageScrollListener(
                    layoutManager as LinearLayoutManager,
                    binding.viewPager.adapter?.itemCount ?: 0
                )
            )
        }

        //add a PageTransformer that translates the next and previous items horizontally
        //towards the center of the screen, which makes them visible
        binding.viewPager.setPageTransformer(pageTransformer)

        val itemDecoration = SpacingDecoration(requireContext())
        binding.viewPager.addItemDecoration(itemDecoration)

        val pageListener = PageChangeListener(this)

        //page change callback
        binding.viewPager.registerOnPageChangeCallback(pageListener)

        // If the parent is not OnBoardingMainFragment, the tap does nothing.
        binding.btnContinue click {
            val onboardingDone = parentFragment as? OnBoardingMainFragment
            onboardingDone?.let {
                val fragment = OnBoardingSecondFragment()
                val transaction = it.childFragmentManager.beginTransaction()
                // The arguments are the enter, exit, pop-enter and pop-exit animations, in that
                // order.
                transaction.setCustomAnimations(
                    R.anim.slide_in,
                    R.anim.fade_out,
                    R.anim.fade_in,
                    R.anim.slide_out
                )
                transaction.replace(R.id.root_layout, fragment)
                transaction.commit()
            }
        }

        binding.tvPreview click {
            if (activity != null) {
                // currentItem indexes the padded list, so the copied prompt matches the visible
                // page.
                val currentPage = binding.viewPager.currentItem
                val promptItem = discoverItems[currentPage].prompt
                val clipboard = requireActivity().getSystemService(
                    Context.CLIPBOARD_SERVICE
                ) as ClipboardManager
                val clip = ClipData.newPlainText("text", promptItem)
                clipboard.setPrimaryClip(clip)

                Toast.makeText(
                    requireContext(),
                    "Text copied to clipboard",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Enabled from creation; the empty handler consumes back presses instead of letting them reach
     * the activity.
     */
    private val onBack = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {}
    }

    /**
     * Load data from JSON asset and parse it into a list of DiscoverData objects.
     *
     * @param context The context to access the assets.
     * @return A list of DiscoverData objects.
     */
    private fun loadJsonData(context: Context): List<DiscoverData> {
        lateinit var jsonString: String
        try {
            // use closes the reader after the whole asset is read into one string.
            jsonString = context.assets.open("onboarding_data.json").bufferedReader().use { it.readText() }
        } catch (ioException: IOException) {
            ioException.printStackTrace()
        }
        // The anonymous TypeToken subclass keeps the generic List<DiscoverData> type so Gson can
        // build typed items at runtime.
        val token = object : TypeToken<List<DiscoverData>>() {}.type

        return Gson().fromJson(jsonString, token)
    }

    companion object {
        private const val defaultPage = 0
    }

}
