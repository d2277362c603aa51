/*
 * Handles one callback argument according to the type number: 0 forwards a touch to the image
 * layer, 1 drags an edge of the expand frame, 2 passes a matrix to the frame and mask views, 3 and
 * 4 share an expand rectangle, and 5 or any other number pass a boolean on to editor callbacks. A
 * drag runs DOWN, MOVE, UP: DOWN picks the hit edge and stores a start point and a frame snapshot,
 * MOVE shifts that edge from the snapshot within limits, and UP clears the edge and reports. All
 * drag state is kept in fields of editorView.expandFrameView between calls.
 */
package app.editor

import android.graphics.Matrix
import android.graphics.RectF
import android.util.Log
import android.view.MotionEvent
import com.caltabex.aiartgenerator.ui.custom.ai_editor.LayoutEditorView
import com.caltabex.aiartgenerator.utils.ActionMode
import com.caltabex.aiartgenerator.utils.ExpandMode
import com.caltabex.aiartgenerator.utils.ExpandType

/**
 * Callback shared by the editor's sub views; [type] selects which of them this instance handles.
 */
class ExpandTouchHandler(
    val editorView: LayoutEditorView,
    val type: Int,
) : (Any?) -> Unit {
    /**
     * Each branch casts t to the type it expects, so a mismatched payload throws
     * ClassCastException.
     */
    override fun invoke(t: Any?) {
        when (type) {
            0 -> {
                val event = t as MotionEvent
                editorView.imageLayer.onTouchEvent(event)
            }

            1 -> {
                val event = t as MotionEvent
                val expandFrameView = editorView.expandFrameView
                // Touches are ignored while expanding is disabled or the mode is ZOOM_OUT, so no
                // edge can be dragged then.
                if (!expandFrameView.enableExpand) return
                if (expandFrameView.expandMode == ExpandMode.ZOOM_OUT) return
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        val pointsDrection = floatArrayOf(event.x, event.y)
                        val undoMatrix = Matrix()
                        // Inverting the frame matrix turns the screen touch into frame
                        // coordinates, where rectExpand lives; if the matrix cannot be inverted,
                        // undoMatrix stays identity and the raw point is used.
                        expandFrameView.rectMatrix.invert(undoMatrix)
                        undoMatrix.mapPoints(pointsDrection)

                        // Handle hit tests run in screen space: a copy of the frame is mapped
                        // forward and the handles are built around it, leaving rectExpand itself
                        // unchanged.
                        val rectF = RectF(expandFrameView.rectExpand)
                        expandFrameView.rectMatrix.mapRect(rectF)
                        // Checks run top, left, right, bottom, so where handles overlap the
                        // earlier one wins; a touch on no handle returns before any drag state is
                        // written.
                        expandFrameView.expandType = if (
                            expandFrameView.topHandleRect(rectF).contains(event.x, event.y)
                        ) {
                            ExpandType.TOP
                        } else if (
                            expandFrameView.leftHandleRect(rectF).contains(event.x, event.y)
                        ) {
                            ExpandType.LEFT
                        } else if (
                            expandFrameView.rightHandleRect(rectF).contains(event.x, event.y)
                        ) {
                            ExpandType.RIGHT
                        } else if (
                            expandFrameView.bottomHandleRect(rectF).contains(event.x, event.y)
                        ) {
                            ExpandType.BOTTOM
                        } else {
                            return
                        }
                        Log.d("TAG", "onTouchDown: ${expandFrameView.expandType}")

                        // The start point and a copy of the frame are kept so each MOVE measures
                        // from the gesture's start rather than from the previous event.
                        expandFrameView.dragOffsetX = pointsDrection[0]
                        expandFrameView.dragOffsetY = pointsDrection[1]
                        expandFrameView.rectExpandOld = RectF(expandFrameView.rectExpand)
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // Moves are ignored while a two-finger zoom is in progress.
                        if (expandFrameView.actionMode == ActionMode.ZOOM_WITH_TWO_FINGER) return
                        val pointsDrection = floatArrayOf(event.x, event.y)
                        val undoMatrix = Matrix()
                        expandFrameView.rectMatrix.invert(undoMatrix)
                        undoMatrix.mapPoints(pointsDrection)
                        // Deltas are in frame coordinates: a start at (200, 100) and a move mapped
                        // to (170, 60) give dx -30 and dy -40.
                        val dx = pointsDrection[0] - expandFrameView.dragOffsetX
                        val dy = pointsDrection[1] - expandFrameView.dragOffsetY
                        when (expandFrameView.expandType) {
                            ExpandType.NONE -> {}
                            // The top edge may only move up, by at most a quarter of the default
                            // height: with default top 100 and height 400 it stays in [0, 100], so
                            // dy -150 from 100 gives -50, clamped to 0.
                            ExpandType.TOP -> {
                                expandFrameView.rectExpand.top = expandFrameView.rectExpandOld.top + dy
                                if (expandFrameView.rectExpand.top >= expandFrameView.rectExpandDefault.top) {
                                    expandFrameView.rectExpand.top = expandFrameView.rectExpandDefault.top
                                }
                                if (expandFrameView.rectExpand.top <= expandFrameView.rectExpandDefault.top - expandFrameView.rectExpandDefault.height()/4) {
                                    expandFrameView.rectExpand.top = expandFrameView.rectExpandDefault.top - expandFrameView.rectExpandDefault.height()/4
                                }
                                expandFrameView.invalidate()
                            }

                            // The left edge follows the same rule, limited to a quarter of the
                            // default width.
                            ExpandType.LEFT -> {
                                expandFrameView.rectExpand.left = expandFrameView.rectExpandOld.left + dx
                                if (expandFrameView.rectExpand.left >= expandFrameView.rectExpandDefault.left) {
                                    expandFrameView.rectExpand.left = expandFrameView.rectExpandDefault.left
                                }
                                if (expandFrameView.rectExpand.left <= expandFrameView.rectExpandDefault.left - expandFrameView.rectExpandDefault.width()/4) {
                                    expandFrameView.rectExpand.left = expandFrameView.rectExpandDefault.left - expandFrameView.rectExpandDefault.width()/4
                                }
                                expandFrameView.invalidate()
                            }

                            // The right edge may only move outward: with default right 500 and
                            // width 400 it stays in [500, 600], so dx -20 from an old right of 500
                            // snaps back to 500.
                            ExpandType.RIGHT -> {
                                expandFrameView.rectExpand.right =
                                    expandFrameView.rectExpandOld.right + dx
                                if (expandFrameView.rectExpand.right <= expandFrameView.rectExpandDefault.right) {
                                    expandFrameView.rectExpand.right =
                                        expandFrameView.rectExpandDefault.right
                                }
                                if (expandFrameView.rectExpand.right >= expandFrameView.rectExpandDefault.right + expandFrameView.rectExpandDefault.width()/4) {
                                    expandFrameView.rectExpand.right = expandFrameView.rectExpandDefault.right + expandFrameView.rectExpandDefault.width()/4
                                }
                                expandFrameView.invalidate()
                            }

                            // The bottom edge follows the same outward-only rule, limited to a
                            // quarter of the default height.
                            ExpandType.BOTTOM -> {
                                expandFrameView.rectExpand.bottom =
                                    expandFrameView.rectExpandOld.bottom + dy
                                if (expandFrameView.rectExpand.bottom <= expandFrameView.rectExpandDefault.bottom) {
                                    expandFrameView.rectExpand.bottom =
                                        expandFrameView.rectExpandDefault.bottom
                                }
                                if (expandFrameView.rectExpand.bottom >= expandFrameView.rectExpandDefault.bottom + expandFrameView.rectExpandDefault.height()/4) {
                                    expandFrameView.rectExpand.bottom = expandFrameView.rectExpandDefault.bottom + expandFrameView.rectExpandDefault.height()/4
                                }
                                expandFrameView.invalidate()
                            }
                        }

                        // The live rectangle is reported on every move, even when no edge is
                        // selected.
                        expandFrameView.onFrameExpand?.invoke(expandFrameView.rectExpand)
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        expandFrameView.expandType = ExpandType.NONE
                        // onExpand gets true when any of the four coordinates differs from the
                        // default, compared by RectF equality.
                        expandFrameView.onExpand?.invoke(expandFrameView.rectExpand != expandFrameView.rectExpandDefault)

                        expandFrameView.onFrameExpand?.invoke(expandFrameView.rectExpand)
                    }
                }
            }

            2 -> {
                val matrix = t as Matrix
                editorView.expandFrameView.setMatrixRect(matrix)
                editorView.expandMaskView.setMatrixRect(matrix)
            }

            3 -> {
                val rectF = t as RectF
                // The same instance goes to all three views with no copy, so later in-place edits
                // to it reach each of them.
                editorView.imageLayer.rectExpand = rectF
                editorView.maskDrawView.rectExpand = rectF
                editorView.expandMaskView.rectExpand = rectF
            }

            4 -> {
                val rectF = t as RectF
                // Only the image layer gets its own copy as its default; the two mask views
                // receive the passed instance itself as their current rectangle.
                editorView.imageLayer.rectExpandDefault = RectF(rectF)
                editorView.imageLayer.invalidate()

                editorView.maskDrawView.rectExpand = rectF
                editorView.expandMaskView.rectExpand = rectF
            }

            5 -> {
                val isZoomIn = t as Boolean
                editorView.onExpandSuccess?.invoke(isZoomIn)
            }

            else -> {
                // Every type not listed above, negative ones included, lands here.
                val isChange = t as Boolean
                editorView.getOnFinishDraw()?.invoke(isChange)
            }
        }
    }
}
