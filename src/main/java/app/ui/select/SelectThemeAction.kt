/*
 * Runs one action on the theme-selection fragment, chosen by actionId, when the object is invoked
 * as a no-argument function. Id 0 shows the result and id 1 opens the subscribe sheet. Id 2
 * decides whether generating runs at once or waits for a billing re-query, id 3 opens an image
 * picker, and any other id pops the back stack.
 */
package app.ui.select

import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.MediaStore
import app.subscription.ActivityHelper
import com.caltabex.aiartgenerator.ui.ai_filter.select_theme.AISelectThemeFragment
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment
import com.caltabex.aiartgenerator.utils.StatusAndroidId

class SelectThemeAction(
    private val fragment: AISelectThemeFragment,
    private val actionId: Int,
) : () -> Unit {
    override fun invoke() {
        when (actionId) {
            0 -> fragment.showResult()
            1 -> {
                val parentFragmentManager = fragment.parentFragmentManager
                // The sheet's purchase result goes to SelectThemeCallback kind 0 (actionId 10),
                // which shows the result only when it receives true.
                val callback = SelectThemeCallback(fragment, 0)
                val subscribeFragment = SubscribeFragment()
                subscribeFragment.purchaseHelper = callback
                // Show only while the shared flag is set, clearing it first
                if (com.bumptech.glide.SubscribeSheetFlag.canOpen) {
                    com.bumptech.glide.SubscribeSheetFlag.canOpen = false
                    subscribeFragment.show(parentFragmentManager, SubscribeFragment::class.simpleName)
                }
            }
            2 -> {
                val apiLevel = fragment.activity as? MainActivity
                if (apiLevel?.isSignedIn == true) {
                    fragment.showResult()
                } else {
                    // When not signed in, a FREE status, any other status or a null activity shows
                    // the result now. PAID sets isImageSelected and ends the billing connection,
                    // and SelectThemeCallback kind 2 later checks and clears that flag.
                    when (fragment.activity?.let { ActivityHelper.getStatusAndroidId(it) }) {
                        StatusAndroidId.FREE -> {
                            fragment.showResult()
                        }

                        StatusAndroidId.PAID -> {
                            fragment.isImageSelected = true
                            fragment.themeViewModel.endBillingConnection()
                        }

                        else -> {
                            fragment.showResult()
                        }
                    }
                }
            }

            3 -> fragment.photoPickerLauncher.let { launcher ->
                val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    .apply { type = "image/*" }
                // If no app handles ACTION_PICK, a GET_CONTENT chooser that still offers the
                // gallery intent is launched instead. Any other exception is only printed.
                try {
                    launcher.launch(galleryIntent)
                } catch (e: ActivityNotFoundException) {
                    val getContentIntent = Intent(Intent.ACTION_GET_CONTENT).apply { type = "image/*" }
                    val chooser = Intent.createChooser(getContentIntent, "Select Image").apply {
                        putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(galleryIntent))
                    }
                    launcher.launch(chooser)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            else -> fragment.parentFragmentManager.popBackStack()
        }
    }
}
