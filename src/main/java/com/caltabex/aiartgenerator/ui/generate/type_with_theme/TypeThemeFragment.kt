/*
 * Lets the user type a prompt for one chosen theme, shows that theme's image and name, and
 * launches image generation with the theme's settings. onCreate reads the list position, theme and
 * initial prompt from the arguments. createBinding inflates the layout into a TypeThemeBinding.
 * setupViews then holds the enter transition, fills GenerateData from the theme, wires buttons and
 * keyboard state, and observes two view models. startGeneration copies the typed prompt and a
 * fresh random seed into the shared GenerateData and opens a ResultFragment. onDestroyView makes
 * the home content layout visible again.
 */
package com.caltabex.aiartgenerator.ui.generate.type_with_theme

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import app.billing.SubscriptionViewModel
import binding.TypeThemeBinding
import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.ThemeData
import com.caltabex.aiartgenerator.ui.custom.CustomEditText
import com.caltabex.aiartgenerator.ui.dialog.PopupAnimeDialog
import com.caltabex.aiartgenerator.ui.generate.main.GenerateMainFragment
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import app.advanced.FunctionObserver
import app.advanced.TextResultCallback
import java.util.Random
import app.util.observeKeyboard
import app.listeners.KeyboardLayoutHelper
import app.ui.lifecycle.KeyboardStateCallback
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment
import app.subscription.ActivityHelper
import app.ui.typetheme.GlideImageListener
import app.ui.typetheme.TypeThemeAction
import app.ui.typetheme.TypeThemeCallback
import app.ui.typetheme.TypeThemeDialogCallback
import advance.typing.listeners.EditorActionHandler
import advance.typing.listeners.TextWatcherAdapter
import app.util2.AppUtils

class TypeThemeFragment : BaseFragment<TypeThemeBinding>() {

    /**
     * Scoped to this fragment; only its statusAndroidIDAdded LiveData is used here, observed in
     * setupViews.
     */
    private val generateViewModel by viewModels<TypeThemeViewModel>()

    /**
     * Its status and pending-purchase LiveData are merged and observed in setupViews.
     */
    val themeViewModel by viewModels<SubscriptionViewModel>()

    /**
     * Stays 0 without arguments, but becomes -1 when arguments exist without "POSITION"; it makes
     * transition names unique per list item, e.g. position 3 gives "theme-image3".
     */
    var position: Int = 0

    // The ThemeData object containing the theme details
    var themeData: ThemeData? = null

    var promoState: TextResultCallback? = null

    /**
     * Set to true only in onThemeImageShown.
     */
    var isReady = false

    var isPending = false

    // Data for generation
    val generateData = GenerateData()
    
    // Prompt text
    var prompt: String = ""

    /**
     * Required views throw through missing() when absent; btnInstall, cardCrossPromo and
     * layoutContent are looked up without a check and may be null in the binding.
     */
    override fun createBinding(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): TypeThemeBinding {
        val view = inflater.inflate(R.layout.fragment_type_theme, container, false)

        // Returning Nothing lets each "?: missing(id)" give a non-null view type; the message
        // carries the resource name, not the raw number.
        fun missing(id: Int): Nothing {
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        val btnAdvanced = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.btn_advanced)
            ?: missing(R.id.btn_advanced)
        val btnClear = ViewBindings.findChildViewById<TextView>(view, R.id.btn_clear)
            ?: missing(R.id.btn_clear)
        val btnClose = ViewBindings.findChildViewById<ImageView>(view, R.id.btn_close)
            ?: missing(R.id.btn_close)
        val btnDisableKeyboard = ViewBindings.findChildViewById<ImageView>(view, R.id.btn_disable_keyboard)
            ?: missing(R.id.btn_disable_keyboard)
        val btnGenerate = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.btn_generate)
            ?: missing(R.id.btn_generate)
        // No presence check here, so setupViews binds its click only when it exists.
        val btnInstall = ViewBindings.findChildViewById<TextView>(view, R.id.btn_install)
        val btnParse = ViewBindings.findChildViewById<TextView>(view, R.id.btn_parse)
            ?: missing(R.id.btn_parse)
        val btnRandomManual = ViewBindings.findChildViewById<FrameLayout>(view, R.id.btn_random_manual)
            ?: missing(R.id.btn_random_manual)
        val cardCrossPromo = ViewBindings.findChildViewById<MaterialCardView>(view, R.id.card_cross_promo)
        val edtGenerate = ViewBindings.findChildViewById<CustomEditText>(view, R.id.edt_generate)
            ?: missing(R.id.edt_generate)
        // Looked up only so that a missing view fails early; the result is discarded.
        ViewBindings.findChildViewById<NestedScrollView>(view, R.id.generate_scroll)
            ?: missing(R.id.generate_scroll)
        // These guidelines are looked up without a check and their results are discarded, so their
        // absence is not an error.
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline36)
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline37)
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline38)
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline39)
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline66)
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline68)
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline70)
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline71)
        ViewBindings.findChildViewById<ImageView>(view, R.id.ic_random_manual)
            ?: missing(R.id.ic_random_manual)
        ViewBindings.findChildViewById<ImageView>(view, R.id.img_icon_anime)
        val imgTheme = ViewBindings.findChildViewById<ImageView>(view, R.id.img_theme)
            ?: missing(R.id.img_theme)
        val imgTheme2 = ViewBindings.findChildViewById<ImageView>(view, R.id.img_theme_2)
            ?: missing(R.id.img_theme_2)
        ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.layout_button_generate)
        val layoutContent = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_content)
        val layoutGenerate = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_generate)
            ?: missing(R.id.layout_generate)
        ViewBindings.findChildViewById<FrameLayout>(view, R.id.layout_image)
            ?: missing(R.id.layout_image)
        val layoutKeyboard = ViewBindings.findChildViewById<TableRow>(view, R.id.layout_keyboard)
            ?: missing(R.id.layout_keyboard)
        val layoutTheme = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.layout_theme)
            ?: missing(R.id.layout_theme)
        ViewBindings.findChildViewById<ImageView>(view, R.id.tv_button_advanced)
            ?: missing(R.id.tv_button_advanced)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_button_quick)
            ?: missing(R.id.tv_button_quick)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_content_anime)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_generate_with)
            ?: missing(R.id.tv_generate_with)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_name_anime)
        val tvNameTheme = ViewBindings.findChildViewById<TextView>(view, R.id.tv_name_theme)
            ?: missing(R.id.tv_name_theme)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_random)
            ?: missing(R.id.tv_random)

        // The root must be a LinearLayout or the cast throws; the arguments must follow the
        // TypeThemeBinding constructor order.
        return TypeThemeBinding(
            view as LinearLayout, btnAdvanced, btnClear, btnClose, btnDisableKeyboard, btnGenerate,
            btnInstall, btnParse, btnRandomManual, cardCrossPromo, edtGenerate, imgTheme, imgTheme2,
            layoutContent, layoutGenerate, layoutKeyboard, layoutTheme, tvNameTheme
        )
    }

    override fun setupViews() {
        // Theme-related names end in position so a shared-element transition pairs with the same
        // item it came from.
        ViewCompat.setTransitionName(binding.layoutGenerate, "LAYOUT_GENERATE")
        ViewCompat.setTransitionName(binding.imgTheme, "theme-image" + position)
        ViewCompat.setTransitionName(binding.imgTheme2, "theme-image2-" + position)
        ViewCompat.setTransitionName(binding.layoutTheme, "THEME" + position)

        binding.imgTheme.clipToOutline = true
        binding.imgTheme2.clipToOutline = true

        KeyboardLayoutHelper.applyAdjustment(activity, 100L)

        // Must be matched by startPostponedEnterTransition in onThemeImageShown, or the enter
        // transition stays held.
        postponeEnterTransition()

        // Set before the watcher is added, so this initial text does not reach TextWatcherAdapter.
        binding.edtGenerate.setText(prompt)
        binding.edtGenerate.onCancelTextInput = TypeThemeCallback(this, 1)
        binding.edtGenerate.setOnEditorActionListener(EditorActionHandler(this, 1))
        binding.edtGenerate.addTextChangedListener(TextWatcherAdapter(this, 1))

        // Defaults to true, so the popup can appear on a first visit.
        val isPopupEnabled = activity?.getPreferences(Context.MODE_PRIVATE)?.getBoolean("POPUP_ANIME", true)
        // All three must hold: theme id "T7", CONFIG_POPUP_ANIME true, and POPUP_ANIME true; a
        // null activity makes the "== true" checks false.
        val isPopupShown = themeData?.id == "T7" && activity?.getPreferences(Context.MODE_PRIVATE)
                ?.getBoolean(
                    "CONFIG_POPUP_ANIME", true
                ) == true && isPopupEnabled == true
        // While the popup shows, the keyboard is hidden, the input loses focus, the home bottom
        // layout is shown and the keyboard row is hidden.
        if (isPopupShown) {
            AppUtils.hideKeyboard(this)
            binding.edtGenerate.clearFocus()
            (parentFragment as? GenerateMainFragment)?.let { parent ->
                (parent.parentFragment as? HomeFragment)?.let {
                    val layoutNativeBottom = it.binding.layoutNativeBottom
                    layoutNativeBottom.visibility = View.VISIBLE
                }
            }
            binding.layoutKeyboard.visibility = View.GONE
            PopupAnimeDialog().show(
                parentFragmentManager, PopupAnimeDialog::class.simpleName
            )
            // Cleared after showing, so in this activity's preferences the popup appears once;
            // later visits take the showKeyboard branch.
            activity?.getPreferences(Context.MODE_PRIVATE)?.edit()
                ?.apply {
                putBoolean("POPUP_ANIME", false)
                apply()
            }
        } else {
            AppUtils.showKeyboard(binding.edtGenerate)
        }

        // Setup theme images and text
        themeData?.let { theme ->
            Glide.with(this).load(theme.image)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate().listener(GlideImageListener(this, 0))
                .into(binding.imgTheme)

            // Loaded without a listener, so only the first image's load is tied to
            // GlideImageListener.
            Glide.with(this).load(theme.image)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate().into(binding.imgTheme2)

            // A theme named "Anime" shows "Anime Theme".
            binding.tvNameTheme.text = theme.name + " Theme"
            // The prompt from arguments is already set, so the cursor moves to its end before
            // focus is taken; under the anime popup the input stays unfocused.
            binding.edtGenerate.setSelection(binding.edtGenerate.length())
            if (!isPopupShown) binding.edtGenerate.requestFocus()

            // The theme's values seed GenerateData; cfgScale becomes a Float, and prompt and seed
            // are added later by startGeneration.
            generateData.promptTheme = theme.prompt
            generateData.scale = theme.cfgScale.toFloat()
            generateData.themeId = theme.id
            generateData.modelName = theme.modelName
        }

        binding.apply {
            // The promo card shows only for theme "T7" when BANNER_ANIME is true (default true);
            // otherwise it is hidden and the content is centered.
            val anime = themeData?.id == "T7" && activity?.getPreferences(Context.MODE_PRIVATE)
                    ?.getBoolean(
                        "BANNER_ANIME", true
                    ) == true
            if (anime) {
                cardCrossPromo?.visibility = View.VISIBLE
            } else {
                cardCrossPromo?.visibility = View.GONE
                layoutContent?.gravity = Gravity.CENTER
            }
            // Each button gets its own TypeThemeAction code: 0 and 3 to 9 are bound here, while 1
            // and 2 are not used in this method.
            AppUtils.bindClickAction(btnClose, TypeThemeAction(this@TypeThemeFragment, 0))
            AppUtils.bindClickAction(btnAdvanced, TypeThemeAction(this@TypeThemeFragment, 3))
            AppUtils.bindClickAction(btnRandomManual, TypeThemeAction(this@TypeThemeFragment, 4))
            AppUtils.bindClickAction(btnParse, TypeThemeAction(this@TypeThemeFragment, 5))
            AppUtils.bindClickAction(btnClear, TypeThemeAction(this@TypeThemeFragment, 6))
            AppUtils.bindClickAction(btnDisableKeyboard, TypeThemeAction(this@TypeThemeFragment, 7))
            AppUtils.bindClickAction(btnGenerate, TypeThemeAction(this@TypeThemeFragment, 8))
            // Bound only when the optional view exists in the layout.
            btnInstall?.let { AppUtils.bindClickAction(it, TypeThemeAction(this@TypeThemeFragment, 9)) }
        }

        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed.
        requireActivity().observeKeyboard(
            viewLifecycleOwner, KeyboardStateCallback { visible ->
                // The paste/clear/random row shows only while the keyboard is up.
                binding.layoutKeyboard.visibility = if (visible) View.VISIBLE else View.GONE
            }
        )

        // Changes in statusAndroidIDAdded are handled by TypeThemeCallback code 0.
        generateViewModel.statusAndroidIDAdded.observe(viewLifecycleOwner, FunctionObserver(TypeThemeCallback(this@TypeThemeFragment, 0)))

        // Merges the subscription status and pending purchase streams so one observer
        // (TypeThemeCallback code 3) sees changes from either.
        val themeLiveData = AppUtils.combineLiveData(
            themeViewModel.statusLiveData, themeViewModel.pendingPurchaseLiveData
        )
        themeLiveData.observe(
            viewLifecycleOwner, FunctionObserver(
                TypeThemeCallback(
                    this@TypeThemeFragment, 3
                )
            )
        )
    }

    /**
     * The theme image is on screen: the postponed enter transition runs and the buttons start to
     * act (TypeThemeAction ignores taps until then).
     */
    fun onThemeImageShown() {
        startPostponedEnterTransition()
        isReady = true
    }

    /**
     * Both flags default to false; with isCreateFal true, the options are never shown in the
     * result screen.
     */
    fun startGeneration(showOptions: Boolean = false, isCreateFal: Boolean = false) {
        // Reads the live edit text, not the prompt field, so edits made after opening are used.
        generateData.prompt = binding.edtGenerate.text.toString()

        // A new seed for each call, in the range 0 to Int.MAX_VALUE - 1, stored as a Long.
        generateData.seed = Random().nextInt(Int.MAX_VALUE).toLong()
        activity?.let { ActivityHelper.setFreeMode(it, false) }
        // Options show only for showOptions true and isCreateFal false; e.g. (true, true) passes
        // false.
        val optionDialog = ResultFragment.newInstance(generateData, showOptions && !isCreateFal)
        // Start and end use the same dialog callback class, told apart by codes 0 and 1 and
        // carrying isCreateFal.
        optionDialog.onProcessStart = TypeThemeDialogCallback(this@TypeThemeFragment, isCreateFal, 0)
        optionDialog.onProcessEnd = TypeThemeDialogCallback(this@TypeThemeFragment, isCreateFal, 1)

        addFragment(optionDialog)
    }

    /**
     * getSerializable(String) is deprecated on newer Android APIs, hence the suppression.
     */
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Gives -1 when arguments exist but lack the key.
            position = it.getInt("POSITION", -1)
            // The safe cast leaves themeData null for a missing or different type, and then
            // setupViews skips every theme-dependent step.
            themeData = it.getSerializable(
                "THEME_DATA"
            ) as? ThemeData
            // A missing prompt becomes "", so setText in setupViews never gets null.
            prompt = it.getString("PROMPT_VALUE") ?: ""
        }
    }

    override fun onDestroyView() {
        // Reaches the home screen through two parent levels; if either is of another type, nothing
        // changes.
        val layoutContentHome =
            ((parentFragment as? GenerateMainFragment)?.parentFragment as? HomeFragment)?.binding?.layoutContentHome
        // Shown again before super.onDestroyView, while the binding can still be read.
        layoutContentHome?.visibility = View.VISIBLE
        super.onDestroyView()
    }
}
