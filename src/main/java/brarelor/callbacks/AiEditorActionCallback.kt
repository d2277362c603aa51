/*
 * Turns editor events from views, LiveData observers, dialogs and Firebase App Check token
 * requests into changes on AiEditorFragment. Each instance handles one event kind, fixed by mode,
 * and casts p1 to the type that mode expects, so a payload of another type throws
 * ClassCastException. The modes share the fragment's public state: lastResultData and the undo
 * history through pushHistory, historyList with its adapter, isDialogShowing, isSaving and
 * pendingSave for saving, unlockDialog and shouldShowUnlockDialog for the lock, and appCheckToken
 * for requests. Work that has to wait until a hide animation ends is handed to
 * AiEditorActionLambda.
 */
package brarelor.callbacks

import android.graphics.Rect
import android.graphics.RectF
import android.media.MediaScannerConnection
import android.net.Uri
import android.widget.Toast
import androidx.core.view.isVisible
import com.google.firebase.appcheck.AppCheckToken
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.ResultEditorData
import com.caltabex.aiartgenerator.model.bitmapPreview
import com.caltabex.aiartgenerator.ui.ai_editor.AiEditorFragment
import com.caltabex.aiartgenerator.ui.dialog.unlock_ai_editor.UnlockAiEditorDialog
import app.util2.AppUtils.showMessage
import app.ext.animateHideWithListener
import app.ext.animateShow
import app.ext.isViewVisible
import app.util2.AppUtils.decodeBitmap
import app.collections.FragmentUtils.handleForbidden

// Single callback type for the editor screen; [mode] selects which event is handled.
class AiEditorActionCallback(val fragment: AiEditorFragment, val mode: Int) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (mode) {
            // This instance is editorView.onExpand, set in AiEditorFragment.setupViews. Mode 17
            // falls to AiEditorActionLambda's default branch, which shows btnApply once the row is
            // gone.
            0 -> {
                // true hides rowTable first and runs the mode-17 lambda once that animation ends;
                // false closes the expand panel directly.
                val isExpand = p1 as Boolean
                if (isExpand) {
                    val callbackAnim = AiEditorActionLambda(fragment, 17)
                    animateHideWithListener(fragment.binding.rowTable, callbackAnim)
                } else {
                    fragment.hideExpandPanel()
                }
            }
            
            // closeTool and setExpandMode call this with true right after they reset the expand
            // frame, so the zoom slider and its label go back to 0 along with the frame.
            1 -> {
                p1 as Boolean
                // The payload is cast but unused. Progress and label are reset together so the
                // label matches progress 0.
                fragment.binding.seekBar.progress = 0
                fragment.binding.sizeLabel.text = "0"
            }
            
            // This is the confirm dialog's save-and-leave button. If storage permission is then
            // refused, the launcher's callback clears isDialogShowing again, so a later save ends
            // in a toast instead of leaving the screen.
            2 -> {
                // Set here and cleared by mode 4. Mode 7 reads it to choose between leaving the
                // screen and showing a toast.
                fragment.isDialogShowing = true
                fragment.requestStoragePermission()
            }
            
            3 -> {
                fragment.popToParentFragment()
            }
            
            // This is the confirm dialog's cancel button and also the first step of btnSave, so a
            // save started from the toolbar is reported by a toast in mode 7 instead of leaving
            // the screen.
            4 -> {
                fragment.isDialogShowing = false
            }
            
            // This observes viewModel.errorResult, which delivers the results of a fill, expand or
            // replace request as a list. ExpandHostCallback posts null there when a request fails.
            5 -> {
                // A null or empty list only stops the progress timer. Editor, history and panels
                // stay unchanged.
                val items = p1 as List<ResultEditorData>?
                fragment.stopProgressTimer()
                val list = fragment.historyList
                if (!items.isNullOrEmpty()) {
                    fragment.binding.editorView.clearMaskDrawing()
                    // A single result becomes lastResultData and is pushed to history.
                    if (items.size == 1) {
                        // The copy makes lastResultData an object separate from the list item.
                        // Data-class copy is shallow, so the byte arrays stay shared, and
                        // pushHistory stores one more copy.
                        val resultData = items[0].copy()
                        fragment.lastResultData = resultData
                        fragment.binding.editorView.setEditorData(resultData)
                        fragment.pushHistory(resultData)
                    } else {
                        // Several results: the editor shows the first one. The history list is
                        // rebuilt as the previous result (deselected) followed by all new items.
                        // For example, 3 results with a previous one give 4 entries. Drawing,
                        // expand and overlays are disabled while the footer is shown.
                        val item = items[0]
                        fragment.binding.editorView.setEditorData(item)
                        list.clear()
                        // When lastResultData is null, no previous-state entry is added, so the
                        // list holds only the new items.
                        fragment.lastResultData?.let {
                            val resultData = it.copy()
                            resultData.isSelected = false
                            list.add(resultData)
                        }
                        list.addAll(items)
                        fragment.adapter?.notifyDataSetChanged()
                        // The footer stays until acceptChosenResult, started from btnDoneResults,
                        // hides it and shows the header, overlays and preview again.
                        animateShow(fragment.binding.layerFooter)
                        fragment.binding.layerHeader.isVisible = false
                        fragment.binding.editorView.setEnableDraw(false)
                        fragment.binding.overlayLayout.isVisible = false
                        fragment.binding.editorView.enableExpand = false
                        fragment.binding.previewLayout.isVisible = false
                    }
                    // Both branches close the bottom editor and the expand panel.
                    fragment.hideBottomEditorAnimated()
                    fragment.hideExpandPanel()
                }
            }
            
            // Reached through onUpscaleResult, which passes null on failure so that only the timer
            // stops. On success that method applies the data to the history itself after this
            // call.
            6 -> {
                val resultData = p1 as ResultEditorData?
                fragment.stopProgressTimer()
                resultData?.let {
                    fragment.binding.editorView.setEditorData(it)
                    it.byteArrayFull?.let { byteArrayFull ->
                        val resultBitmap = decodeBitmap(byteArrayFull) ?: return@let
                        // bitmapPreview() decodes cacheResult, the working image. So the compare
                        // view shows working-size bitmaps while the label shows the full size.
                        val bitmapResult = it.bitmapPreview()
                        // The comparison view is filled only when the result has full bytes and
                        // both the new and previous previews are non-null. Otherwise only the
                        // editor data changes.
                        if (bitmapResult != null) {
                            fragment.lastResultData?.let { lastResultData ->
                                val bitmapPreview = lastResultData.bitmapPreview()
                                if (bitmapPreview != null) {
                                    with(fragment.binding) {
                                        // Shows the full-size dimensions, such as "2048x1536". The
                                        // compare view uses the preview bitmaps, each rect
                                        // covering its whole bitmap.
                                        scaleLabel.text = "${resultBitmap.width}x${resultBitmap.height}"
                                        animateHideWithListener(guideLayout, null)
                                        // maskLayout holds the comparison and stays visible until
                                        // selectTool or showHistory hides it.
                                        maskLayout.isVisible = true
                                        compareLayout.overlayView.mBitmapResult = bitmapResult
                                        compareLayout.compareView.apply {
                                            beforeBitmap = bitmapPreview
                                            srcRect = Rect(0, 0, bitmapPreview.width, bitmapPreview.height)
                                            afterBitmap = bitmapResult
                                            imageRect = Rect(0, 0, bitmapResult.width, bitmapResult.height)
                                            invalidate()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            7 -> {
                // A null Uri is a failed save.
                val uri = p1 as Uri?
                fragment.hideBottomBar()
                // Acts only while a save is in progress. Clearing isSaving first makes a repeated
                // callback do nothing.
                if (fragment.isSaving) {
                    fragment.isSaving = false
                    // pendingSave is set only when a Uri came back, after scanning its path.
                    uri?.let { savedUri ->
                        MediaScannerConnection.scanFile(fragment.context, arrayOf(savedUri.path), null, null)
                        // Once this is set, onBackClicked stops asking about saving and leaves
                        // directly.
                        fragment.pendingSave = true
                    }
                    // With a dialog showing, the save leaves the screen. Otherwise a toast reports
                    // success or failure based on the Uri.
                    if (fragment.isDialogShowing) {
                        // confirmSaveDialog is the dialog built by onBackClicked; its save button
                        // (mode 2) is what set isDialogShowing.
                        fragment.confirmSaveDialog?.dismiss()
                        fragment.popToParentFragment()
                    } else {
                        Toast.makeText(
                            fragment.requireContext(),
                            if (uri != null) fragment.getString(R.string.message_save_image_success) else fragment.getString(R.string.message_save_image_false),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            
              8 -> {
                  // The forbiddenResult observer passes only true.
                  val isForbidden = p1 as Boolean
                  fragment.stopProgressTimer()
                  // The timer stops either way. Forbidden is handled only on true.
                  if (isForbidden) {
                      handleForbidden(fragment)
                  }
              }
              
              9 -> {
                  // Once an activity is attached, the payload has to be a non-null String.
                  val message = p1 as String?
                  fragment.activity?.let { activity ->
                      showMessage(activity, message!!)
                  }
              }
              // This runs with purchaseState on every billing update, and from selectTool when a
              // locked tool is tapped. selectTool raises shouldShowUnlockDialog, so billing
              // updates show the dialog only while such a tap is pending. When either purchase
              // flag is true, the flag stays raised.
              10 -> {
                  val pair = (p1 as Pair<*, *>?)!!
                  // The payload is a Pair of Booleans. The dialog appears only when allowed and
                  // both are false. Clearing shouldShowUnlockDialog stops it from being shown
                  // again until reset.
                  if (fragment.shouldShowUnlockDialog && !(pair.first as Boolean) && !(pair.second as Boolean)) {
                      // Reuse the dialog if it is already attached, otherwise show a new one
                      val existing = fragment.parentFragmentManager.findFragmentByTag("UnlockAiEditorDialog")
                      // Reusing the tagged dialog avoids adding a second copy to the same manager.
                      val dialog = if (existing is UnlockAiEditorDialog) {
                          existing
                      } else {
                          UnlockAiEditorDialog(
                              AiEditorActionLambda(fragment, 13),
                              AiEditorActionLambda(fragment, 14),
                              AiEditorActionLambda(fragment, 15)
                          ).also {
                              it.show(fragment.parentFragmentManager, "UnlockAiEditorDialog")
                          }
                      }
                      // The dialog is kept so mode 13 can dismiss it after a purchase. Its later
                      // and close buttons clear the reference through AiEditorActionLambda.
                      fragment.unlockDialog = dialog
                      fragment.shouldShowUnlockDialog = false
                  }
              }
              // This is the footer adapter's onItemSelected. Only the editor view changes here;
              // acceptChosenResult later takes editorView.resultEditorData as the applied state,
              // and saveCurrentImage saves that entry first.
              11 -> {
                val item = p1 as ResultEditorData
                fragment.binding.editorView.setEditorData(item)
              }
              // closeTool calls this after it has hidden Apply and Close.
              12 -> {
                  // When rowTable is visible, it is hidden and the mode-4 lambda runs afterwards.
                  // Otherwise the menu is shown.
                  if (isViewVisible(fragment.binding.rowTable)) {
                      animateHideWithListener(fragment.binding.rowTable, AiEditorActionLambda(fragment, 4))
                  } else {
                      animateShow(fragment.binding.menuLayout)
                  }
              }
              // This is the purchase result of the SubscribeFragment opened by
              // AiEditorActionLambda mode 13.
              13 -> {
                  // Only true dismisses and forgets the dialog.
                  if (p1 as Boolean) {
                      fragment.unlockDialog?.dismiss()
                      fragment.unlockDialog = null
                  }
              }
              14 -> {
                  // If lastResultData is null, the right side is never evaluated and
                  // pushHistory(null) does nothing. A null rect returns before the history
                  // changes; otherwise the new frame is stored as a copy and becomes an undo step.
                  val rect = p1 as RectF?
                  fragment.lastResultData?.rectExpand = rect ?: return
                  fragment.pushHistory(fragment.lastResultData)
              }
              15 -> {
                  // Modes 15, 16 and the default all store the token before acting on
                  // pendingReplaceImage, so the request sees the new token.
                  val token = (p1 as AppCheckToken).token
                  fragment.appCheckToken = token
                  // requestErase stops the timer and sends nothing when pendingReplaceImage is
                  // null or invalid.
                  fragment.requestErase(fragment.pendingReplaceImage)
              }
              
              16 -> {
                  val token = (p1 as AppCheckToken).token
                  fragment.appCheckToken = token
                  fragment.requestExpand(fragment.pendingReplaceImage)
              }
              
              else -> {
                  val token = (p1 as AppCheckToken).token
                  fragment.appCheckToken = token
                  fragment.requestReplace(fragment.pendingReplaceImage)
              }
          }
      }
}
