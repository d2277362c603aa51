/*
 * Turns a numeric action id into one operation on a PreviewDiscoverFragment. An instance is a
 * no-argument function, so it can be handed to dialogs and listeners as a callback and run later.
 * invoke picks the branch by actionId: ids 0 to 11 each have their own branch, and any other id
 * opens the refine dialog. Most branches read or write the fragment's state (isOnBoarding,
 * isTimerFinished, resultHandleType, isCheckingStatus) and then call fragment methods or push a
 * fragment or dialog. Some branches chain further callbacks: 7 gives ConfirmSaveDialog
 * PreviewDiscoverCallback ids 10 and 11, and 11 gives UpscaleDialog action 3 of this class.
 */
package app.preview

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import app.subscription.ActivityHelper
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.DataCache
import com.caltabex.aiartgenerator.ui.advanced.AdvanceMainFragment
import com.caltabex.aiartgenerator.ui.dialog.ConfirmSaveDialog
import com.caltabex.aiartgenerator.ui.dialog.refine.RefineDialog
import com.caltabex.aiartgenerator.ui.dialog.upscale.UpscaleDialog
import com.caltabex.aiartgenerator.ui.edit_image.EditImageFragment
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.caltabex.aiartgenerator.ui.preview_discover.ResolutionSelectListener
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment
import com.caltabex.aiartgenerator.utils.ResultHandleType
import com.caltabex.aiartgenerator.utils.StatusAndroidId
import presenters.RefinePresenterImpl

class PreviewActions(
    val fragment: PreviewDiscoverFragment,
    val actionId: Int,
) : (() -> Unit) {

  override fun invoke() {
    when (actionId) {
      // During onboarding the save is only queued, through isPendingSave and onSaveToYourArt. On
      // API 28 and below the WRITE_EXTERNAL_STORAGE runtime permission must be granted before
      // saveImage runs, and newer versions save directly.
      0 -> run {
        with(fragment) {
          when {
            isOnBoarding -> {
              isPendingSave = true
              onSaveToYourArt()
            }

            Build.VERSION.SDK_INT <= Build.VERSION_CODES.P -> {
              val granted = PackageManager.PERMISSION_GRANTED ==
                  ContextCompat.checkSelfPermission(requireContext(), "android.permission.WRITE_EXTERNAL_STORAGE")
              // Without the permission, saveImage is not called here; the request goes through
              // requestPermissionLauncher whether or not a rationale should be shown.
              if (!granted) {
                if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                  requestPermissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE")
                } else {
                  requestPermissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE")
                }
              } else {
                saveImage()
              }
            }

            else -> saveImage()
          }
        }
      }

      1 -> run {
        with(fragment) {
          when {
            isOnBoarding -> fragment.generateFromDiscover()
            else -> {
              // This is set before the status check, so the fragment already holds TRY_PROMPT when
              // the REACHED_LIMIT branch ends the billing connection instead of generating.
              resultHandleType = ResultHandleType.TRY_PROMPT
              val isSignedIn = (activity as? MainActivity)?.isSignedIn ?: false
              // Signed-in users and listed devices (FREE) generate at once, as does any other
              // status, including null when the activity is gone.
              if (isSignedIn) {
                fragment.generateFromDiscover()
              } else {
                val status = activity?.let { ActivityHelper.getStatusAndroidId(it) }
                when (status) {
                  StatusAndroidId.FREE -> {
                    fragment.generateFromDiscover()
                  }

                  StatusAndroidId.REACHED_LIMIT -> {
                    // Only REACHED_LIMIT stops here. It raises isCheckingStatus and ends the
                    // billing connection, and no generation is started.
                    isCheckingStatus = true
                    subscriptionViewModel.endBillingConnection()
                  }

                  else -> {
                    fragment.generateFromDiscover()
                  }
                }
              }
            }
          }
        }
      }

      2 -> run {
        fragment.copyPromptToClipboard()
      }

      3 -> run {
        with(fragment) {
          // Records UPSCALE as the pending result type before the subscribe dialog is shown;
          // action 11 hands this action to UpscaleDialog.
          resultHandleType = ResultHandleType.UPSCALE
          showSubscribeDialog()
        }
      }

      4 -> run {
        with(fragment) {
          // Nothing happens unless isTimerFinished; outside onboarding the preview image is also
          // cleared after going back.
          if (isTimerFinished) {
            (parentFragment as? ResultFragment)?.goBack()
            if (!isOnBoarding) {
              with(binding.imgDiscover) {
                setImageBitmap(null)
              }
            }
          }
        }
      }

      5 -> run {
        fragment.handlePendingAction()
      }

      6 -> run {
        fragment.showSubscribeDialog()
      }

      7 -> run {
        with(fragment) {
          // Nothing happens until isTimerFinished. Onboarding queues the save as action 0 does,
          // and an image neither modified nor saved goes straight to onSaveToYourArt. Otherwise
          // ConfirmSaveDialog asks first, and its two buttons carry PreviewDiscoverCallback ids 10
          // and 11.
          if (isTimerFinished) {
            when {
              isOnBoarding -> {
                isPendingSave = true
                onSaveToYourArt()
              }

              !isModified && !isSaved -> {
                onSaveToYourArt()
              }

              else -> {
                val dialog = ConfirmSaveDialog()
                with(dialog) {
                  primaryAction = PreviewDiscoverCallback(fragment, 10)
                  secondaryAction = PreviewDiscoverCallback(fragment, 11)
                  show(fragment.parentFragmentManager, ConfirmSaveDialog::class.simpleName)
                }
              }
            }
          }
        }
      }

      8 -> run {
        // Opens AdvanceMainFragment with the current result, an empty prompt, the onboarding flag
        // and no theme, and sets the preview fragment as its listener; nothing opens unless the
        // activity is a MainActivity.
        val resultData = fragment.resultData
        val isOnBoarding = fragment.isOnBoarding
        val advanceFragment = AdvanceMainFragment()
        val args = Bundle().also {
          it.putSerializable("RESULT_DATA", resultData)
          it.putString("PROMPT_VALUE", "")
          it.putBoolean("IS_ONBOARDING", isOnBoarding)
          it.putSerializable("THEME_DATA", null)
        }

        advanceFragment.arguments = args
        advanceFragment.listener = fragment
        (fragment.activity as? MainActivity)?.run {
          supportFragmentManager.commit {
            // The animations are given in the order enter, exit, popEnter, popExit. add keeps the
            // preview fragment underneath, and addToBackStack lets back remove the new one.
            setCustomAnimations(
              R.anim.slide_top,
              R.anim.fade_out,
              R.anim.fade_in,
              R.anim.slide_bottom,
            )
            add(R.id.root_layout, advanceFragment)
            addToBackStack(null)
          }
        }
      }

      9 -> run {
        with(fragment) {
          when {
            isOnBoarding -> fragment.regenerateFromResult()
            else -> {
              resultHandleType = ResultHandleType.GENERATE_AGAIN
              // This is the same gate as action 1, but for GENERATE_AGAIN and
              // regenerateFromResult. Here the status is read before the sign-in check, though it
              // is only used when the user is not signed in.
              val status = activity?.let { ActivityHelper.getStatusAndroidId(it) }
              val isSignedIn = (activity as? MainActivity)?.isSignedIn ?: false
              if (isSignedIn) {
                fragment.regenerateFromResult()
              } else {
                when (status) {
                  StatusAndroidId.FREE -> {
                    fragment.regenerateFromResult()
                  }

                  StatusAndroidId.REACHED_LIMIT -> {
                    isCheckingStatus = true
                    subscriptionViewModel.endBillingConnection()
                  }

                  else -> {
                    fragment.regenerateFromResult()
                  }
                }
              }
            }
          }
        }
      }

      10 -> run {
        with(fragment) {
          // A mutable ARGB_8888 copy, not previewBitmap itself, goes to DataCache under the key
          // "EditImageFragment". When there is no preview bitmap or the copy returns null, nothing
          // is pushed, but the editor still opens.
          val bitmap = previewBitmap?.copy(Bitmap.Config.ARGB_8888, true)
          if (bitmap != null) {
            DataCache.getInstance().push("EditImageFragment", bitmap)
          }
          val args = Bundle().also {
            it.putSerializable("RESULT_DATA", resultData)
          }
          val editMyPhotoFragment = EditImageFragment()
          editMyPhotoFragment.arguments = args
          editMyPhotoFragment.stateStore = fragment
          (activity as? MainActivity)?.supportFragmentManager?.commit {
            add(R.id.root_layout, editMyPhotoFragment)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            addToBackStack(null)
          }
        }
      }

      11 -> run {
        // The dialog gets the current resolution, a ResolutionSelectListener for this fragment and
        // action 3 as its callback; it is also kept in fragment.upscaleDialog.
        val upscaleDialog = fragment.run {
          UpscaleDialog(
            resolution,
            ResolutionSelectListener(fragment),
            PreviewActions(fragment, 3),
          )
        }
        fragment.upscaleDialog = upscaleDialog
        upscaleDialog.show(fragment.parentFragmentManager, "UpscaleDialog")
      }

      else -> run {
        // Any id not matched above, negative ones included, lands here. The dialog is stored on
        // the fragment and given PreviewDiscoverCallback id 8.
        val refineDialog = fragment.run {
          RefineDialog(
            RefinePresenterImpl(this@run),
            PreviewDiscoverCallback(this@run, 8),
          )
        }
        fragment.refineDialog = refineDialog
        refineDialog.show(fragment.parentFragmentManager, "RefineDialog")
      }
    }
  }
}
