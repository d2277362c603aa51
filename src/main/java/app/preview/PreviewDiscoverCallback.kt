/*
 * Dispatches results posted back to a PreviewDiscoverFragment. The mode given to the constructor
 * picks one of fifteen handlers, and the single argument is cast to the type that handler expects.
 * Several handlers act only while a fragment flag is set (isExporting, isSaved, isOpeningLink,
 * isCheckingStatus) and clear that flag once they have handled the result. Save and delete both
 * finish by either replacing the parent ResultFragment with a new HomeFragment or popping its
 * whole back stack, depending on that fragment's showProcess.
 */
package app.preview

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider

import app.util2.AppUtils
import app.util.DeviceUtils

import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.model.HistoryData
import com.caltabex.aiartgenerator.model.ResultData
import com.caltabex.aiartgenerator.ui.history.HistoryFragment
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment
import com.caltabex.aiartgenerator.ui.preview_discover.ResultViewModel
import com.caltabex.aiartgenerator.utils.ResultHandleType
import com.caltabex.aiartgenerator.utils.StatusAndroidId

import java.util.Calendar

class PreviewDiscoverCallback(
    private val previewFragment: PreviewDiscoverFragment,
    private val callbackMode: Int
) : (Any?) -> Unit {
    /**
     * The argument's type depends on the mode: a Uri for 0, ResultData for 1 and 13, a Bitmap for
     * 2, a String for 4 and 8, a Pair for 6 and 7, a Boolean for 12, and a list of ResultData for
     * any unlisted mode. Modes 3, 5, 9, 10 and 11 ignore it, and a mismatch makes the cast throw.
     */
    override fun invoke(it: Any?) {
        when (callbackMode) {
            0 -> {
                // onSaveImageResult
                val uri = it as Uri?
                previewFragment.hideLoading()
                previewFragment.run {
                    if (isExporting) {
                        // The toast shows only once SAVE_PHOTO is true in the activity's
                        // preferences, which mode 1 and mode 11 set in their showProcess branch; a
                        // null activity counts as false.
                        if (activity?.getPreferences(Context.MODE_PRIVATE)
                                ?.getBoolean("SAVE_PHOTO", false) == true) {
                            Toast.makeText(
                                requireContext(), if (uri != null) getString(
                                    R.string.message_save_image_success
                                ) else getString(
                                    R.string.message_save_image_false
                                ), Toast.LENGTH_SHORT
                            ).show()
                        }
                        // A null Uri skips analytics, the onboarding update and the media scan,
                        // but isExporting is still cleared below.
                        if (uri != null) {
                            (activity as? MainActivity)?.analytics?.logEvent("save_image", Bundle())
                            if (hasDiscoverData) {
                                activity?.let { context ->
                                    val androidId = Settings.Secure.getString(
                                        context.contentResolver, Settings.Secure.ANDROID_ID
                                    )
                                    // Whole seconds since the epoch, e.g. 1,700,000,000,123 ms
                                    // becomes 1,700,000,000.
                                    val createdDate = Calendar.getInstance().timeInMillis / 1000
                                    // Falls back to 0 when the preference is absent or the
                                    // activity is null.
                                    val freeCreditOverride =
                                        activity?.getPreferences(Context.MODE_PRIVATE)
                                            ?.getInt("FREE_CREDIT_OVERRIDE", 0) ?: 0
                                    // The same override and timestamp are also handed to
                                    // ResultCallback in mode 1, so the callback holds the values
                                    // that were sent.
                                    getViewModel().updateOnboardingDocument(
                                        androidId, freeCreditOverride, createdDate,
                                        ResultCallback(this, freeCreditOverride, createdDate, 1)
                                    )
                                }
                            }
                            // Passes only the path part of the Uri, with no MIME types and no
                            // completion listener.
                            MediaScannerConnection.scanFile(context, arrayOf(uri.path), null, null)
                        }
                        // Cleared only inside the isExporting branch, so a result that arrives
                        // with no export running does nothing beyond hiding loading.
                        isExporting = false
                    }
                }
            }
            1 -> {
                // hideLoading runs before any check, so loading is hidden even for a null result
                // or when isSaved is false.
                val resultData = it as ResultData?
                previewFragment.hideLoading()
                previewFragment.run {
                    // Both conditions must hold. A null result leaves isSaved set, so a
                    // later non-null result can still complete.
                    if (isSaved && resultData != null) {
                        // Null when the parent is not a ResultFragment; then only the image reset
                        // and the isSaved clear further down run.
                        val homeFragment = (parentFragment as? ResultFragment)
                        homeFragment?.let { fragment ->
                            if (fragment.showProcess) {
                                fragment.activity?.let { activity ->
                                    activity
                                        .getPreferences(Context.MODE_PRIVATE)
                                        .edit()
                                        .apply {
                                            // Sets the flag that mode 0 reads before showing its
                                            // save toast.
                                            putBoolean("SAVE_PHOTO", true)
                                            // Inside this block, apply() is the editor's
                                            // asynchronous commit, not the scope function.
                                            apply()
                                        }
                                }
                                // A null activity gives null and lands in else, so nothing
                                // happens. An unknown status (ERROR) also does nothing.
                                val status = fragment.activity?.let { app.subscription.ActivityHelper.getStatusAndroidId(it) }
                                // Onboarding's "save and continue" hands the device's status to the
                                // ResultFragment, whose NavigationCallback ends onboarding.
                                if (isPendingSave) {
                                    // Posting the status stands in for the direct navigation of
                                    // the else branch; a null status is posted as well.
                                    ViewModelProvider(fragment)[ResultViewModel::class.java].statusAndroidIDAdded.value = status
                                } else when (status) {
                                    // An ordinary device goes Home like a listed one.
                                    StatusAndroidId.NORMAL, StatusAndroidId.LEGACY -> {
                                        // The new HomeFragment gets IS_SHOW_RATING true and
                                        // IS_FROM_ONBOARDING false as arguments; mode 11 builds
                                        // the same bundle.
                                        val rateAppBundle = Bundle()
                                        val fragmentHome = HomeFragment()
                                        rateAppBundle.putBoolean("IS_SHOW_RATING", true)
                                        rateAppBundle.putBoolean("IS_FROM_ONBOARDING", false)
                                        fragmentHome.arguments = rateAppBundle
                                        fragment.replaceFragment(fragmentHome)
                                    }
                                    else -> {}
                                }
                            } else {
                                // The listener must be a HistoryFragment, or the cast throws; a
                                // negative selectedPosition skips the list update, but the back
                                // stack is still popped.
                                fragment.historyListener?.let { listener ->
                                    if ((listener as HistoryFragment).selectedPosition >= 0) {
                                        // Replace the selected history entry with the finished result
                                        listener.items[listener.selectedPosition] = HistoryData(
                                            resultData.id,
                                            resultData.parentId,
                                            resultData.prompt,
                                            resultData.negativePrompt,
                                            resultData.scale,
                                            resultData.step,
                                            resultData.width,
                                            resultData.height,
                                            resultData.seed,
                                            resultData.seedRandom,
                                            resultData.scheduler,
                                            resultData.modelName,
                                            resultData.shouldActiveToken,
                                            resultData.inputImage,
                                            resultData.strength,
                                            resultData.themeId,
                                            true,
                                            imagePath = resultData.imagePath,
                                            isRatioOriginal = resultData.isRatioOriginal
                                        )
                                        // Only the replaced row is redrawn.
                                        listener.adapter.notifyItemChanged(listener.selectedPosition)
                                    }
                                }
                                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry of
                                // the parent's back stack, and it does so synchronously.
                                fragment.parentFragmentManager.popBackStackImmediate(
                                    null,
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                                )
                            }
                        }
                        // Runs whether or not the parent was a ResultFragment.
                        if (!hasDiscoverData) {
                            binding.imgDiscover.setImageBitmap(null)
                        }
                        // After this, a further non-null result does nothing until isSaved is set
                        // again.
                        isSaved = false
                    }
                }
            }
            2 -> {
                // onUpscaleListener
                val result = it as Bitmap?
                previewFragment.run {
                    hideLoading()
                    // Both loading indicators are dismissed whatever the outcome.
                    loadingDialog?.dismiss()
                    if (result == null) {
                        context?.let { Toast.makeText(it, "Upscale Error!", Toast.LENGTH_SHORT).show() }
                    } else {
                        // Stores a mutable ARGB_8888 copy, so later edits do not touch the posted
                        // bitmap.
                        previewBitmap = result.copy(Bitmap.Config.ARGB_8888, true)
                        isModified = true
                        displayPreviewBitmap()
                        updateResolution()
                        // Only an open dialog is updated, and its selection is read from
                        // resolution after updateResolution has run.
                        upscaleDialog?.let { dialog ->
                            // Option 1 for the resolution with ordinal 2, option 0 otherwise
                            val selectedIndex = if (resolution.ordinal == 2) 1 else 0
                            dialog.updateSelection(selectedIndex)
                        }
                    }
                }
            }
            // Ignores its argument and reselects the current result in the history adapter.
            3 -> {
                previewFragment.run {
                    // Does nothing while resultData is null.
                    resultData?.let { historyAdapter?.selectItem(it) }
                }
            }
            4 -> {
                // A null string leaves isOpeningLink set, so a later non-null value can still open
                // the browser.
                val feedback = it as String?
                previewFragment.run {
                    if (isOpeningLink && feedback != null) {
                        // A non-empty feedback becomes the host of an https address with a
                        // trailing slash; an empty one uses a fixed address instead.
                        activity?.let { hostActivity ->
                            DeviceUtils.openBrowser(
                                hostActivity, if (feedback.isEmpty())
                                    "https://studio.example/"
                                else
                                    "https://$feedback/"
                            )
                        }
                        // Cleared even when activity is null, so the request is dropped rather
                        // than kept for later.
                        isOpeningLink = false
                    }
                }
            }
            // Only hides loading; the argument is ignored.
            5 -> {
                previewFragment.run {
                    hideLoading()
                }
            }
            6 -> {
                // A null argument throws here; each component is cast to Boolean only when it is
                // read below.
                val (shouldTryPrompt, shouldGenerateAgain) = it as Pair<*, *>
                previewFragment.run {
                    if (isCheckingStatus) {
                        // Because || short-circuits, shouldGenerateAgain is cast only when
                        // shouldTryPrompt is false.
                        if (shouldTryPrompt as Boolean || shouldGenerateAgain as Boolean) {
                            handlePendingAction()
                        } else {
                            // With both flags false, the credits popup appears only for
                            // GENERATE_AGAIN or TRY_PROMPT, and its two actions are PreviewActions
                            // modes 5 and 6.
                            when (resultHandleType) {
                                ResultHandleType.GENERATE_AGAIN,
                                ResultHandleType.TRY_PROMPT -> {
                                    AppUtils.showCreditsPopup(
                                        this,
                                        PreviewActions(this, 5),
                                        PreviewActions(this, 6)
                                    )
                                }
                                else -> {}
                            }
                        }
                        // Cleared in every branch, so each status check handles a single result.
                        isCheckingStatus = false
                    }
                }
            }
            7 -> {
                // onRefineImage
                val refineResult = it as Pair<*, *>?
                previewFragment.run {
                    // Closes the loading dialog for a failed refine and for a successful one.
                    loadingDialog?.dismiss()
                    // A null pair means failure; thumbnailBitmap and the dialogs are left as they
                    // are.
                    if (refineResult == null) {
                        Toast.makeText(requireContext(), "Refine Error!", Toast.LENGTH_SHORT).show()
                    } else {
                        // A null first component stores a null thumbnailBitmap.
                        val refinedBitmap = refineResult.first as Bitmap?
                        thumbnailBitmap = refinedBitmap
                        // The upscale dialog is closed before the refine dialog shows its
                        // comparison.
                        upscaleDialog?.dismiss()
                        refineDialog?.run {
                            // ivPhoto gets a copy of the current preview, or null when there is
                            // none, while ivRefine shows the refined bitmap itself.
                            val originBitmap = previewBitmap?.copy(Bitmap.Config.ARGB_8888, true)
                            // The second component must be GenerateData, or the cast throws, but
                            // this is checked only while a refine dialog is open.
                            val generateData = refineResult.second as GenerateData
                            prompt = generateData.prompt
                            binding.apply {
                                ivPhoto.setImageBitmap(originBitmap)
                                ivRefine.setImageBitmap(refinedBitmap)
                                optionMask.visibility = View.GONE
                                layoutOptionsMask.visibility = View.GONE
                                optionRefine.visibility = View.VISIBLE
                                optionStrength.visibility = View.VISIBLE
                                btnMask.isSelected = true
                                btnRefine.isSelected = false
                            }
                        }
                    }
                }
            }
            8 -> {
                // onRefine
                val prompt = it as String
                // The prompt must be a non-null String; nothing else happens unless
                // thumbnailBitmap, which mode 7 stores, is non-null.
                previewFragment.run {
                    thumbnailBitmap?.let {
                        // The preview takes a mutable copy of the refined thumbnail.
                        previewBitmap = it.copy(Bitmap.Config.ARGB_8888, true)
                        isModified = true
                        displayPreviewBitmap()
                        updateResolution()
                        // An empty prompt keeps the existing prompt on both resultData and the
                        // view.
                        if (prompt.isNotEmpty()) {
                            resultData?.prompt = prompt
                            binding.tvPreview.text = prompt
                        }
                        // The save is given thumbnailBitmap itself, while previewBitmap holds a copy
                        // of it.
                        resultData?.let { resultData ->
                            context?.let { context ->
                                getViewModel().saveResultImage(resultData, context, thumbnailBitmap)
                            }
                        }
                    }
                }
            }
            // The event is logged only when the host is a MainActivity whose analytics is
            // non-null.
            9 -> {
                // ratingCallback
                previewFragment.run {
                    (activity as? MainActivity)?.analytics?.logEvent("rate_app_rate", Bundle())
                }
            }
            10 -> {
                // Delegates back navigation to the parent ResultFragment; any other parent does
                // nothing.
                previewFragment.run {
                    (parentFragment as? ResultFragment)?.goBack()
                }
            }
            11 -> {
                // onDeleteImage
                previewFragment.run {
                    // When resultData is null nothing runs, not even hideLoading.
                    resultData?.let { result ->
                        val wrapper = ContextWrapper(requireContext().applicationContext)
                        // getDir returns the private directory named after parentId and creates it
                        // if needed, e.g. parentId 42 gives the directory for "42".
                        val dir = wrapper.getDir(result.parentId.toString(), Context.MODE_PRIVATE)
                        if (dir.isDirectory) {
                            // Only direct children are removed; a null from listFiles becomes an
                            // empty loop through orEmpty.
                            for (file in dir.listFiles().orEmpty()) {
                                file.delete()
                            }
                        }
                        // Deleting a directory succeeds only once it is empty, which is why the
                        // loop runs first.
                        dir.delete()

                        hideLoading()
                        (parentFragment as? ResultFragment)?.let { homeFragment ->
                            if (homeFragment.showProcess) {
                                homeFragment.activity?.let { activity ->
                                    activity
                                        .getPreferences(Context.MODE_PRIVATE)
                                        .edit()
                                        .apply {
                                            putBoolean("SAVE_PHOTO", true)
                                            apply()
                                        }
                                }
                                // Unlike mode 1, the route to Home here does not depend on the
                                // device status.
                                val rateAppBundle = Bundle()
                                val fragmentHome = HomeFragment()
                                rateAppBundle.putBoolean("IS_SHOW_RATING", true)
                                rateAppBundle.putBoolean("IS_FROM_ONBOARDING", false)
                                fragmentHome.arguments = rateAppBundle
                                homeFragment.replaceFragment(fragmentHome)
                            } else {
                                // The same synchronous full back-stack pop as in mode 1.
                                homeFragment.parentFragmentManager.popBackStackImmediate(
                                    null,
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                                )
                            }
                        }
                        // Runs whether or not the parent was a ResultFragment.
                        if (!hasDiscoverData) {
                            binding.imgDiscover.setImageBitmap(null)
                        }
                    }
                }
            }
            12 -> {
                // Needs a non-null Boolean; false does nothing.
                if (it as Boolean) {
                    previewFragment.handlePendingAction()
                }
            }
            13 -> {
                // onResultDataCallback
                previewFragment.run {
                    // Stores the posted result before restoreResultImage is called; a null
                    // argument throws at the cast.
                    resultData = it as ResultData
                    restoreResultImage()
                }
            }
            else -> {
                // historyCallback
                val data = it as MutableList<ResultData>
                previewFragment.run {
                    // The posted list is used only when a current result exists; otherwise it is
                    // ignored.
                    val result = resultData
                    if (result != null) {
                        historyList.apply {
                            clear()
                            // An empty list still shows one entry, the current result.
                            if (data.isEmpty()) {
                                add(result)
                            } else {
                                // Newest first; the posted list itself is left as it is.
                                addAll(data.reversed())
                            }
                        }
                        // The fallback scroll target is the posted list's last index, e.g. 5 items
                        // give 4 and an empty list gives -1; when an adapter exists, selectItem's
                        // return replaces it.
                        var position = data.size - 1
                        historyAdapter?.apply {
                            position = selectItem(result)
                        }
                        // A full refresh, because the whole list was rebuilt.
                        historyAdapter?.notifyDataSetChanged()
                        // Scrolls to the selected item, or to the fallback index when there is no
                        // adapter.
                        binding.rycHistoryGenerate.scrollToPosition(position)
                    }
                }
            }
        }
    }
}
