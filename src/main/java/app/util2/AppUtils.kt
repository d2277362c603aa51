/*
 * Gathers the helpers the screens share: debounced clicks, keyboard control, pairing of two
 * LiveData sources, fades, toasts and dialogs, bitmap scaling and cropping around server calls,
 * lists read from assets with Gson, conversion of store prices to dollars, a Firestore credit
 * sync, and unsigned tokens for API calls. Many names are aliases or extension forms that forward
 * to one body, so a change to that body reaches every alias. The only mutable state here is
 * currencyCode, plus the top-level lastDebouncedClickTime. The asset loaders read and parse their
 * file again on each call.
 */
package app.util2

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Size
import android.view.View
import android.view.animation.PathInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import app.subscription.ActivityHelper
import com.android.billingclient.api.ProductDetails
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.RatioData
import com.caltabex.aiartgenerator.model.StylesData
import com.caltabex.aiartgenerator.model.ThemeData
import com.caltabex.aiartgenerator.model.USDRateData
import com.caltabex.aiartgenerator.model.hasMap
import com.caltabex.aiartgenerator.ui.dialog.creadits.CreditsPopup
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.Serializable
import java.time.Period
import java.time.format.DateTimeParseException
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Time of the last accepted debounced click, shared by every DebouncedClickListener: a tap on any
 * debounced view blocks all of them for 400 ms. It starts far in the past so the first tap
 * always counts, however soon after boot it comes.
 */
@JvmField
var lastDebouncedClickTime: Long = Long.MIN_VALUE / 2

/**
 * The app's shared helpers. Each helper has one body here; the extension forms and the other
 * names the screens call (onClick, bindAction, setOnClick, click, ...) run the same body.
 */
object AppUtils {

    /** Longest width in pixels of an image sent to the server (input image, mask). */
    private const val MAX_UPLOAD_WIDTH = 1024

    /** Asset files read by the list loaders (JSON arrays, Gson). */
    private const val THEMES_ASSET = "theme/data.json"
    /**
     * Chosen by loadAssetDataList when isArtist is true; STYLES_ASSET is used otherwise.
     */
    private const val ARTISTS_ASSET = "artist/data.json"
    private const val STYLES_ASSET = "style/data.json"
    /**
     * Read again by toUsd on every conversion; each entry gives the units of one currency per US
     * dollar.
     */
    private const val USD_RATES_ASSET = "usd_rates.json"

    /**
     * Pool for randomPrompt, which picks uniformly on each call, so the same prompt can come up
     * twice in a row.
     */
    private val samplePrompts = listOf(
        "A lighthouse on a rocky coast at sunset, oil painting",
        "A cozy cabin in a snowy pine forest at night, warm window light",
        "A futuristic city skyline with flying cars, neon lights, rain",
        "A red fox sitting in a field of wildflowers, soft morning light",
        "An astronaut floating above a glowing blue planet, digital art",
        "A steaming cup of coffee on a wooden table beside an open book",
        "A medieval castle on a hill surrounded by fog, fantasy art",
        "A colorful hot air balloon festival over green valleys",
        "A koi pond with lotus flowers, watercolor style",
        "A vintage train crossing a stone bridge in autumn"
    )

    /** Currency of the shown subscription prices, saved when the prices load. */
    var currencyCode: String = ""
        /**
         * In the shown code only saveCurrencyCode writes this, so it stays empty until the prices
         * are saved.
         */
        private set

    /** One curve for all shared-element and panel motion (Material standard easing). */
    @JvmStatic
    val standardInterpolator: PathInterpolator = PathInterpolator(0.2f, 0f, 0f, 1f)

    // ---------------------------------------------------------------- clicks

    /** Runs [action] on a click, ignoring taps within 400 ms of the last accepted one. */
    fun bindClickAction(view: View, action: () -> Any?) {
        // Every click alias ends here, so they all share the same debounce behaviour;
        // setOnClickListener replaces any listener the view already had.
        view.setOnClickListener(DebouncedClickListener { action() })
    }

    /**
     * The JvmName is needed because this extension compiles to the same JVM signature, (View,
     * Function0), as the two-argument function above.
     */
    @JvmName("bindClickActionExt")
    fun View.bindClickAction(action: () -> Any?) = bindClickAction(this, action)

    /**
     * Alias of bindClickAction; its different name already keeps it apart on the JVM, so it needs
     * no JvmName.
     */
    fun View.bindAction(action: () -> Any?) = bindClickAction(this, action)

    fun View.onClick(action: () -> Any?) = bindClickAction(this, action)

    fun setOnClick(view: View, action: () -> Any?) = bindClickAction(view, action)

    @JvmName("setOnClickExt")
    fun View.setOnClick(action: () -> Any?) = bindClickAction(this, action)

    /**
     * Despite the name, this is the same debounced binding as every other alias here.
     */
    fun View.setOnSafeClick(action: () -> Any?) = bindClickAction(this, action)

    fun View.setOnSafeClickListener(action: () -> Any?) = bindClickAction(this, action)

    /**
     * The infix form allows writing view click { ... } with the same debounce.
     */
    infix fun View.click(action: () -> Any?) = bindClickAction(this, action)

    // ---------------------------------------------------------------- keyboard

    /** Hides the soft keyboard of the fragment's window (the dialog's window for a dialog). */
    fun hideKeyboard(fragment: Fragment) {
        // A DialogFragment's dialog has its own window, so its focused view is tried first. The
        // fragment's view comes next, then the activity's focused view, and with none of these the
        // call does nothing.
        val view = (fragment as? DialogFragment)?.dialog?.currentFocus
            ?: fragment.view
            ?: fragment.activity?.currentFocus
            ?: return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Flag 0 hides the keyboard whether it was shown implicitly or explicitly.
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmName("hideKeyboardExt")
    fun Fragment.hideKeyboard() = hideKeyboard(this)

    /** Focuses [view] and shows the soft keyboard for it. */
    fun showKeyboard(view: View) {
        // The view needs focus before showSoftInput, or the input method may ignore the request;
        // SHOW_IMPLICIT also leaves the input method free to decline.
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmName("showKeyboardExt")
    fun View.showKeyboard() = showKeyboard(this)

    /** Puts the cursor of [editText] after its last character. */
    fun moveCursorToEnd(editText: android.widget.EditText) {
        // The length is the index just after the last character, so an empty field gets position
        // 0.
        editText.setSelection(editText.text.length)
    }

    @JvmName("moveCursorToEndExt")
    fun android.widget.EditText.moveCursorToEnd() = moveCursorToEnd(this)

    // ---------------------------------------------------------------- live data

    /**
     * Emits Pair(a, b) once both sources have delivered a non-null value since the last pair;
     * both "ready" flags are then cleared, so the next pair needs a fresh value from each.
     */
    @Suppress("UNCHECKED_CAST")
    fun <A, B> combineLiveData(a: LiveData<A>, b: LiveData<B>): MediatorLiveData<Pair<A, B>> {
        val result = MediatorLiveData<Pair<A, B>>()
        // The Ref holders are mutable boxes that both combiners share, so each combiner can see
        // the other side's flag and value.
        val firstReady = Ref.BooleanRef()
        val firstValue = Ref.ObjectRef<Any?>()
        val secondReady = Ref.BooleanRef()
        val secondValue = Ref.ObjectRef<Any?>()
        // The same four refs go to both combiners in mirrored order (own flag and value first),
        // plus 0 or 1 to say which slot of the Pair this source fills.
        val onFirst = ResultCombiner(firstReady, firstValue, secondReady, secondValue, result, 0)
        val onSecond = ResultCombiner(secondReady, secondValue, firstReady, firstValue, result, 1)
        // Sources deliver only while the result has active observers. Adding the same LiveData
        // twice with different observers makes addSource throw, so a and b must be different
        // objects.
        result.addSource(a, Observer { onFirst(it) })
        result.addSource(b, Observer { onSecond(it) })
        return result
    }

    @JvmName("combineLiveDataExt")
    fun <A, B> LiveData<A>.combineLiveData(other: LiveData<B>) = combineLiveData(this, other)

    // ---------------------------------------------------------------- views

    /**
     * Fades [view] in (VISIBLE) or out; a hidden ConstraintLayout is set GONE when the fade ends.
     */
    fun setVisibilityAnimated(view: View, visibility: Int) {
        // Cancels any fade still running, so a fade-in and a fade-out never fight over alpha.
        view.animate().cancel()
        if (visibility == View.VISIBLE) {
            // A listener set by an earlier fade-out stays on the view's animator and would also
            // fire at the end of this fade-in, so it is cleared first.
            view.animate().setListener(null)
            // Starting from alpha 0 makes the fade-in always run the full 300 ms, even if the view
            // was already visible.
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(300L).setInterpolator(standardInterpolator).start()
        } else {
            val animator = view.animate().alpha(0f).setDuration(300L).setInterpolator(standardInterpolator)
            if (view is ConstraintLayout) {
                animator.setListener(HideLayoutOnAnimationEnd(view, 0))
            } else {
                // Other views take the requested visibility (for example GONE or INVISIBLE) in a
                // one-shot end action, which runs only if the fade is not cancelled.
                animator.withEndAction { view.visibility = visibility }
            }
            animator.start()
        }
    }

    /** Fades [this] out (it stays in the layout, transparent). */
    fun View.fadeOut() {
        // No end action follows, so the visibility stays the same and the transparent view still
        // receives touches.
        animate().alpha(0f).setDuration(500L).start()
    }

    /** Runs [block] once the fragment's view has been laid out, if the fragment is still added. */
    fun Fragment.runWithCallback(block: () -> Unit) {
        // A fragment that is not added has no host, so block is dropped.
        if (!isAdded) return
        val root = view
        // With no view (before onCreateView or after onDestroyView), block runs at once instead of
        // waiting for a layout.
        if (root == null) {
            block()
        } else {
            // post defers block until after the current layout pass; isAdded is checked again
            // because the fragment may be removed before the message runs.
            root.post { if (isAdded) block() }
        }
    }

    /** A short toast with [message]. */
    fun showMessage(activity: Activity, message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    /** Toast telling the user the prompt is empty. */
    fun showMessageToast(context: Context) {
        Toast.makeText(context, R.string.txt_empty_prompt, Toast.LENGTH_SHORT).show()
    }

    /**
     * Alias of showMessageToast; both show the empty-prompt text.
     */
    fun showEmptyPromptMessage(context: Context) = showMessageToast(context)

    fun showEmptyPromptWarning(context: Context) = showMessageToast(context)

    /** Shows the credits sheet; [onGenerate] spends a credit, [onUpgrade] opens the paywall. */
    fun showCreditsPopup(fragment: Fragment, onGenerate: () -> Any?, onUpgrade: () -> Any?) {
        // parentFragmentManager throws when the fragment is not attached, so a detached fragment
        // shows nothing.
        if (!fragment.isAdded) return
        // The callbacks are wrapped in lambdas, so their return values are dropped; the dialog is
        // tagged with its class's simple name.
        CreditsPopup({ onGenerate() }, { onUpgrade() }).show(
            fragment.parentFragmentManager,
            CreditsPopup::class.java.simpleName
        )
    }

    /** Opens this app's Play Store page (the store app when present, else the web page). */
    fun openPlayStore(fragment: Fragment) {
        // No context means the fragment is detached, so nothing is opened.
        val context = fragment.context ?: return
        val id = context.packageName
        try {
            // The market URI needs a store app. Without one, the web URL is tried next, and if no
            // browser can open it either, a toast is shown.
            fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: ActivityNotFoundException) {
            try {
                fragment.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id"))
                )
            } catch (e2: ActivityNotFoundException) {
                Toast.makeText(context, R.string.txt_no_browser, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ---------------------------------------------------------------- bitmaps

    /** JPEG bytes (quality 100) of [bitmap]. */
    fun toJpegByteArray(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        // Quality 100 keeps the most detail at the cost of size, and JPEG drops any alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return stream.toByteArray()
    }

    fun bitmapToBytes(bitmap: Bitmap): ByteArray = toJpegByteArray(bitmap)

    /** A mutable copy of [this] in the same pixel format. */
    fun Bitmap.toCopy(): Bitmap = copy(config ?: Bitmap.Config.ARGB_8888, true)

    /** A bitmap bundled in assets at [path], or null when it is missing or unreadable. */
    fun loadAssetBitmap(context: Context, path: String): Bitmap? = try {
        // use closes the asset stream even if decoding throws; decodeStream returns null for data
        // it cannot decode, so null covers both a bad image and a missing file.
        context.assets.open(path).use { BitmapFactory.decodeStream(it) }
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }

    /**
     * Gives null when the bytes are not a decodable image.
     */
    fun decodeBitmap(bytes: ByteArray): Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    @JvmName("decodeBitmapExt")
    fun ByteArray.decodeBitmap(): Bitmap? = decodeBitmap(this)

    /** Scales [bitmap] down so its longer side is at most [maxSide]; smaller bitmaps are returned as is. */
    fun scaleToFit(bitmap: Bitmap, maxSide: Int): Bitmap {
        // Example: a 3000x2000 bitmap with maxSide 1024 gives a scale of about 0.3413, so the
        // result is 1024x683.
        val longest = max(bitmap.width, bitmap.height)
        if (longest <= maxSide) return bitmap
        val scale = maxSide.toFloat() / longest
        // max(1, ...) keeps a very thin side from rounding to 0, which createScaledBitmap rejects.
        val width = max(1, (bitmap.width * scale).roundToInt())
        val height = max(1, (bitmap.height * scale).roundToInt())
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    /** Scales [bitmap] down to at most [MAX_UPLOAD_WIDTH] pixels wide, keeping its ratio. */
    fun scaleToMaxWidth(bitmap: Bitmap): Bitmap {
        // Example: 2048x1536 becomes 1024x768. A bitmap at most 1024 wide is returned unchanged,
        // however tall it is.
        if (bitmap.width <= MAX_UPLOAD_WIDTH) return bitmap
        val height = max(1, (bitmap.height * MAX_UPLOAD_WIDTH.toFloat() / bitmap.width).roundToInt())
        return Bitmap.createScaledBitmap(bitmap, MAX_UPLOAD_WIDTH, height, true)
    }

    /**
     * Brings a server result back to the region it was made for: the result is first taken at
     * the size the request was sent at ([size]), then its centre is cut to the width:height ratio
     * of the region. The caller scales the cut to the region's pixels.
     */
    fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int, size: Size): Bitmap {
        // The result is first brought back to the size that was sent; if the server already
        // answered at that size, it is used as is.
        val sent = if (bitmap.width != size.width || bitmap.height != size.height) {
            Bitmap.createScaledBitmap(bitmap, max(1, size.width), max(1, size.height), true)
        } else {
            bitmap
        }
        // Example: sent at 1024x1024 for a 300x200 region, the ratio is 1.5, so the cut is
        // 1024x683 starting at y 170. A zero height makes the ratio infinite, and clamping leaves
        // a 1-pixel-high cut; if both sizes are zero, the ratio is NaN and roundToInt throws.
        val targetRatio = width.toFloat() / height
        var cropWidth = sent.width
        var cropHeight = (sent.width / targetRatio).roundToInt()
        // If the full width would need more rows than the bitmap has, the height becomes the limit
        // and the width is cut instead; this is the case for regions taller than the sent image.
        if (cropHeight > sent.height) {
            cropHeight = sent.height
            cropWidth = (sent.height * targetRatio).roundToInt()
        }
        // Clamping keeps the cut inside the bitmap and at least 1 pixel on each side, as
        // createBitmap requires.
        cropWidth = cropWidth.coerceIn(1, sent.width)
        cropHeight = cropHeight.coerceIn(1, sent.height)
        // When no cut is needed, sent itself is returned, which may be the caller's own input
        // bitmap.
        if (cropWidth == sent.width && cropHeight == sent.height) return sent
        return Bitmap.createBitmap(
            sent,
            (sent.width - cropWidth) / 2,
            (sent.height - cropHeight) / 2,
            cropWidth,
            cropHeight
        )
    }

    /** [scaleBitmap], then scaled to exactly [width] x [height]. */
    fun scaleAndCrop(bitmap: Bitmap, width: Int, height: Int, size: Size): Bitmap {
        val cut = scaleBitmap(bitmap, width, height, size)
        // Skips the last scale when the cut already has the region's exact size.
        if (cut.width == width && cut.height == height) return cut
        return Bitmap.createScaledBitmap(cut, max(1, width), max(1, height), true)
    }

    // ---------------------------------------------------------------- data

    /** A random example prompt. */
    fun randomPrompt(): String = samplePrompts.random()

    /** Bundle.getSerializable that works on every API level. */
    fun <T : Serializable> getSerializableCompat(bundle: Bundle, key: String, clazz: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 and above has the typed getter. Older levels use the deprecated untyped
            // getter and Class.cast, which throws ClassCastException if the stored value has
            // another type.
            bundle.getSerializable(key, clazz)
        } else {
            @Suppress("DEPRECATION")
            clazz.cast(bundle.getSerializable(key))
        }

    @JvmName("getSerializableCompatExt")
    fun <T : Serializable> Bundle.getSerializableCompat(key: String, clazz: Class<T>): T? =
        getSerializableCompat(this, key, clazz)

    /**
     * Reads the whole file as UTF-8 text; an IOException, such as a missing file, is logged and
     * gives null.
     */
    private fun readAsset(context: Context, path: String): String? = try {
        context.assets.open(path).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }

    /** The generation themes bundled in assets (entries without an id are dropped). */
    fun loadThemes(context: Context): ArrayList<ThemeData> {
        // A missing or unreadable asset gives an empty list rather than an error.
        val json = readAsset(context, THEMES_ASSET) ?: return arrayListOf()
        val type = object : TypeToken<List<ThemeData>>() {}.type
        // Gson returns null for empty JSON input, hence the emptyList fallback.
        val items = Gson().fromJson<List<ThemeData>>(json, type) ?: emptyList()
        // Entries with an empty id are removed here, so getThemeData never matches them.
        return ArrayList(items.filter { it.id.isNotEmpty() })
    }

    fun getThemeList(context: Context) = loadThemes(context)

    /** The theme with [themeId], or null (no context, empty id, or unknown id). */
    fun getThemeData(context: Context?, themeId: String?): ThemeData? {
        if (context == null || themeId.isNullOrEmpty()) return null
        // Loads and parses the whole theme file again for a single lookup; if ids repeat, the
        // first match wins.
        return loadThemes(context).find { it.id == themeId }
    }

    /** Artist ([isArtist]) or style keywords for the typing screen, from assets. */
    fun loadAssetDataList(context: Context, isArtist: Boolean): ArrayList<StylesData> {
        // The same parsing serves both lists; only the asset path changes with isArtist.
        val json = readAsset(context, if (isArtist) ARTISTS_ASSET else STYLES_ASSET) ?: return arrayListOf()
        val type = object : TypeToken<List<StylesData>>() {}.type
        return ArrayList(Gson().fromJson<List<StylesData>>(json, type) ?: emptyList())
    }

    /** Output aspect ratios; [squareLabel] names 1:1. */
    fun getRatioList(squareLabel: String): ArrayList<RatioData> = arrayListOf(
        RatioData(squareLabel, "1:1", R.drawable.ic_ratio_1_1, 1, 1),
        RatioData("2:3", "2:3", R.drawable.ic_ratio_2_3, 2, 3),
        RatioData("3:2", "3:2", R.drawable.ic_ratio_3_2, 3, 2),
        RatioData("3:4", "3:4", R.drawable.ic_ratio_3_4, 3, 4),
        RatioData("4:3", "4:3", R.drawable.ic_ratio_4_3, 4, 3),
        RatioData("9:16", "9:16", R.drawable.ic_ratio_9_16, 9, 16),
        RatioData("16:9", "16:9", R.drawable.ic_ratio_16_9, 16, 9)
    )

    // ---------------------------------------------------------------- account sync

    /**
     * A generation paid with a credit succeeded (every caller runs this only then): one credit is
     * spent, and this device's local credits, refill count and first-use time are written to its
     * Firestore document onboarding/<ANDROID_ID>.
     */
    fun syncOnboardingData(fragment: Fragment) {
        // For a detached fragment, neither the credit spend nor the sync happens.
        val activity = fragment.activity ?: return
        // Clamped at 0, so spending with no credits left stores 0, never a negative count.
        ActivityHelper.setCredits(activity, maxOf(0, ActivityHelper.getCredits(activity) - 1))
        // Without an ANDROID_ID the credit is still spent locally, but nothing is written
        // remotely.
        val androidId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID) ?: return
        val data = hasMap(
            refillCount = ActivityHelper.getRefillCount(activity),
            credits = ActivityHelper.getCredits(activity),
            timeFirstUsing = ActivityHelper.getTimeFirstUsing(activity)
        )
        // Firestore update fails if the document does not exist yet; failures are only logged, and
        // the local spend stays.
        Firebase.firestore.collection("onboarding").document(androidId)
            .update(data)
            .addOnFailureListener { it.printStackTrace() }
    }

    // ---------------------------------------------------------------- prices and links

    /** True when [duration] is an ISO-8601 billing period such as "P1W" or "P1Y". */
    fun validateDuration(duration: String): Boolean = try {
        // Period.parse accepts only date-based periods (years, months, weeks, days). A zero period
        // such as P0D counts as invalid, and an empty string is rejected before parsing.
        duration.isNotEmpty() && !Period.parse(duration).isZero
    } catch (e: DateTimeParseException) {
        false
    }

    fun saveCurrencyCode(code: String) {
        currencyCode = code
    }

    /** Price of a one-time product (credits pack) in US dollars. */
    fun getProductPriceUsd(context: Context?, details: ProductDetails): Double {
        // A product with no one-time offer, such as a subscription, gives 0.0.
        val offer = details.oneTimePurchaseOfferDetails ?: return 0.0
        return toUsd(context, offer.priceAmountMicros, offer.priceCurrencyCode)
    }

    /** Price of the first paid phase of the subscription plan [planId] ("weekly"/"yearly") in US dollars. */
    fun getOfferPriceUsd(context: Context?, details: ProductDetails, planId: String): Double {
        // Takes the first offer on the named base plan, then skips zero-price phases, such as free
        // trials, to reach the first paid one; a missing plan or paid phase gives 0.0.
        val phase = details.subscriptionOfferDetails
            ?.firstOrNull { it.basePlanId == planId }
            ?.pricingPhases?.pricingPhaseList
            ?.firstOrNull { it.priceAmountMicros != 0L }
            ?: return 0.0
        return toUsd(context, phase.priceAmountMicros, phase.priceCurrencyCode)
    }

    fun getPriceValue(context: Context?, details: ProductDetails, planId: String) =
        getOfferPriceUsd(context, details, planId)

    /**
     * Micros of [currency] in US dollars, using the bundled rate table (units of the currency per
     * dollar). A currency without a rate gives 0.0, except USD itself.
     */
    private fun toUsd(context: Context?, micros: Long, currency: String): Double {
        // Example: 4,990,000 micros is 4.99, and at a rate of 2.0 per dollar toUsd returns 2.495.
        val amount = micros / 1_000_000.0
        if (currency == "USD") return amount
        // No context, a missing asset, or a currency with no rate all give 0.0, so 0.0 means "not
        // converted" as well as a free price.
        val json = context?.let { readAsset(it, USD_RATES_ASSET) } ?: return 0.0
        val type = object : TypeToken<List<USDRateData>>() {}.type
        val rate = Gson().fromJson<List<USDRateData>>(json, type)
            ?.firstOrNull { it.code == currency }?.rate ?: 0.0
        // A rate of zero or below counts as unknown instead of being divided by.
        return if (rate > 0.0) amount / rate else 0.0
    }

    fun getTermsOfUseUrl(context: Context): String = context.getString(R.string.url_terms_of_use)

    fun getPrivacyPolicyUrl(context: Context): String = context.getString(R.string.url_privacy_policy)

    /**
     * A generation was refused with 403 (content not allowed): GenerateNSFWDialog, OK only.
     */
    fun showForbiddenDialog(fragment: Fragment) {
        // isStateSaved blocks showing after onSaveInstanceState, where committing the dialog's
        // transaction would throw.
        if (!fragment.isAdded || fragment.isStateSaved) return
        // Shown on childFragmentManager, so the dialog belongs to this fragment and goes away with
        // it.
        com.caltabex.aiartgenerator.ui.dialog.nsfw.GenerateNSFWDialog()
            .show(fragment.childFragmentManager, "GenerateNSFWDialog")
    }

    /** A generation failed: GenerateErrorDialog, whose "try again" runs [retry]. */
    fun showRetryDialog(fragment: Fragment, retry: () -> Unit) {
        if (!fragment.isAdded || fragment.isStateSaved) return
        val dialog = com.caltabex.aiartgenerator.ui.dialog.GenerateErrorDialog()
        // The reporter's argument is ignored, so any report from the dialog becomes a retry.
        dialog.errorReporter = { _: Any? -> retry() }
        dialog.show(fragment.childFragmentManager, "GenerateErrorDialog")
    }

    // ---------------------------------------------------------------- API tokens

    /** Lifetime in seconds of a token made below; the API answers 403 once "exp" has passed. */
    private const val TOKEN_LIFETIME_SECONDS = 300L

    /**
     * Per-request token of the edit, refine, upscale and result calls: a JWT of the
     * PayloadEnhance claims (issuer = the app, fresh nonce), valid for five minutes. No signing key
     * is in the app, so it goes unsigned (alg "none").
     */
    fun createAuthToken(): String {
        // Whole seconds since the epoch, the unit the iat and exp claims use.
        val now = System.currentTimeMillis() / 1000
        val payload = com.caltabex.aiartgenerator.model.PayloadEnhance(
            iss = "com.caltabex.aiartgenerator",
            iat = now,
            exp = now + TOKEN_LIFETIME_SECONDS,
            jti = java.util.UUID.randomUUID().toString()
        )
        // Gson writes the PayloadEnhance fields as the claims; the random UUID in jti makes each
        // token different even within the same second.
        return encodeJwt(Gson().toJson(payload))
    }

    /** Access token of the generate calls (sent as "Bearer <token>"): a JWT of the PayloadNew claims. */
    fun getAccessToken(): String {
        val now = System.currentTimeMillis() / 1000
        // Same lifetime and encoding as createAuthToken, but with the PayloadNew claims and no
        // jti.
        return encodeJwt(Gson().toJson(com.caltabex.aiartgenerator.model.PayloadNew(iat = now, exp = now + TOKEN_LIFETIME_SECONDS)))
    }

    private fun encodeJwt(payloadJson: String): String {
        // URL-safe Base64 without '=' padding, as JWT segments use.
        val encoder = java.util.Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".toByteArray(Charsets.UTF_8))
        // Header, payload and signature are joined with dots; the signature segment is empty, so
        // the token ends with a dot.
        return header + "." + encoder.encodeToString(payloadJson.toByteArray(Charsets.UTF_8)) + "."
    }
}

