/*
 * The one-argument counterpart of EditImageAction: each instance holds a routine code, and invoke
 * casts p1 to the type that routine expects (String, Boolean, ResultEditorData, RectF, a result
 * list or an AppCheckToken) before it updates the fragment. A value of any other type fails the
 * cast and throws, so each instance must only receive values of its routine's type. Several
 * routines only cast to Boolean and ignore the value. Routine 9 installs generated results into
 * the editor and the history; routine 11 and the default store a token as sessionId and then start
 * erase or expand.
 */
package app.ui.editimage

import android.graphics.RectF
import android.view.View
import app.collections.FragmentUtils
import app.ext.animateHideWithListener
import app.ext.animateShow
import app.subscription.ActivityHelper
import app.util2.AppUtils
import com.google.firebase.appcheck.AppCheckToken
import com.caltabex.aiartgenerator.model.ResultEditorData
import com.caltabex.aiartgenerator.ui.edit_image.EditImageFragment

/**
 * Routines 0 to 11 each have a branch; every other code takes the token-then-expand path.
 */
class EditImageCallback(
    val mfragment: EditImageFragment,
    val routine: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (routine) {
            0 -> {
                val str = p1 as String
                // When the fragment has no activity, the string is dropped.
                mfragment.activity?.let { activity ->
                    ActivityHelper.setEndPoint(activity, str)
                }
            }
            1 -> {
                p1 as Boolean
                mfragment.stopProgressTimer()
                FragmentUtils.hideLoading(mfragment)
            }
            2 -> {
                AppUtils.hideKeyboard(mfragment)
                mfragment.setLoading(true)
            }
            3 -> {
                p1 as Boolean
                mfragment.stopProgressTimer()
                mfragment.parentFragmentManager.popBackStack()
            }
            4 -> {
                // True hides the bottom tool layout and, once the hide animation ends, runs
                // EditImageAction code 13 to show the expand layout. False only runs
                // setupExpandCancel.
                val left = p1 as Boolean
                if (left) mfragment.binding.layoutBottomTool.animateHideWithListener(EditImageAction(mfragment, 13))
                else mfragment.setupExpandCancel()
            }
            5 -> {
                p1 as Boolean
                // The seek bar and its label are reset together, so the label always matches the
                // zero progress.
                mfragment.binding.seekBar.progress = 0
                mfragment.binding.labelTwo.text = "0"
            }
            6 -> mfragment.binding.constraintTwo.animateShow()
            7 -> {
                val editorData = p1 as ResultEditorData
                mfragment.binding.editorLayout.setEditorData(editorData)
            }
            8 -> {
                val rect = p1 as RectF
                // When editorData is null the rect is lost, but pushHistory is still called with
                // null.
                mfragment.editorData?.rectExpand = rect
                mfragment.pushHistory(mfragment.editorData)
            }
            9 -> {
                // A null or empty list only stops the timer: the editor, the history and the
                // expand layout stay as they are.
                val response = p1 as List<ResultEditorData>?
                mfragment.stopProgressTimer()
                val history = mfragment.history
                if (!response.isNullOrEmpty())  {
                    with(mfragment.binding) {
                        editorLayout.clearMaskDrawing()
                        if (response.size == 1) {
                            // A single result is treated like any edit: a copy becomes editorData
                            // and is pushed onto the history.
                            val editorData = response[0].copy()
                            mfragment.editorData = editorData
                            editorLayout.setEditorData(editorData)
                            mfragment.pushHistory(editorData)
                        } else {
                            // Several results: keep the current image first, then offer the results to pick from
                            editorLayout.setEditorData(response[0])
                            // With several results the history is rebuilt in place. Index 0 holds
                            // an unselected copy of the current image, and the results follow;
                            // three results give four entries. The layout shows response[0], but
                            // fragment.editorData is left unchanged. The adapter is notified
                            // because the list was changed without a new reference. Drawing and
                            // expand are then switched off.
                            history.clear()
                            mfragment.editorData?.run {
                                history.add(copy().apply { isSelected = false })
                            }
                            history.addAll(response)
                            mfragment.adapter?.notifyDataSetChanged()
                            tabLayout.animateShow()
                            constraintSeven.visibility = View.GONE
                            editorLayout.setEnableDraw(false)
                            constraintTwo.animateHideWithListener(null)
                            panelB.visibility = View.GONE
                            editorLayout.enableExpand = false
                            panelA.visibility = View.GONE
                        }
                    }
                    // Both the single-result and multi-result paths finish by hiding the expand
                    // layout and resetting the expand cancel state.
                    mfragment.hideExpandLayout()
                    mfragment.setupExpandCancel()
                }
            }
            10 -> {
                p1 as Boolean
                mfragment.stopProgressTimer()
            }
            11 -> {
                // sessionId is stored before handleErase runs, which uses the saved
                // replaceImageData.
                mfragment.sessionId = (p1 as AppCheckToken).token
                mfragment.handleErase(mfragment.replaceImageData)
            }
            else -> {
                mfragment.sessionId = (p1 as AppCheckToken).token
                mfragment.handleExpand(mfragment.replaceImageData)
            }
        }
    }
}
