package com.caltabex.aiartgenerator.ui.custom.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.edit_image.EditImageFragment
import com.caltabex.aiartgenerator.utils.ActionMode
import com.caltabex.aiartgenerator.utils.EditType
import app.util2.AppUtils.toCopy

import helper.FragmentDialogHelper

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import kotlin.math.max

import patch.PatchView
import patch.RemoveListener
import patch.UndoRedoListener

class SubScaleImageView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet),
    RemoveListener {
    private val imageMatrix: Matrix = Matrix()
    private val savedMatrix: Matrix = Matrix()
    private val bitmapPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var scale: Float = 1f
    private var oldDistance: Float = 1f
    private val scaleRect: RectF = RectF()
    private var midPoint: PointF = PointF()
    private var downX: Float = 0f
    private var downY: Float = 0f
    private var actionMode: ActionMode = ActionMode.NONE
    private val cropRect: RectF = RectF()
    private var editType: EditType = EditType.ZOOM
    private val undoStack: ArrayList<Bitmap> = ArrayList()
    private val redoStack: ArrayList<Bitmap> = ArrayList()
    private var squareSize: Int = 0
    private val circlePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val imageView: PatchView = PatchView(context, null)
    private var widthStroke: Float = 0f
    var undoRedoListener: UndoRedoListener? = null
    private var showCircle: Boolean = false
    var defaultBitmap: Bitmap? = null


    private var mBitmap: Bitmap? = null
    var onRemoveObject: ((Bitmap, Bitmap, Bitmap) -> Unit)? = null

    init {
        imageView.setOnRemoveListener(this)
        imageView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(imageView)
        // Touches on the patch layer are forwarded to this view
        imageView.setOnTouchChild {
            onTouchEvent(it)
        }
        circlePaint.style = Paint.Style.FILL
        circlePaint.strokeJoin = Paint.Join.ROUND
        circlePaint.color = ContextCompat.getColor(context, R.color.color_draw_path)
    }


    // Scales the bitmap into a square of at most 512 px per side
    fun toSquareBitmap(bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        var aspectRatioX = (bitmap.width).toFloat()
        var aspectRatioY = (bitmap.height).toFloat()
        // Side is the larger of the two dimensions after each is capped at 512, e.g. 1024x300
        // gives 512 and 300x200 gives 300. This also sets squareSize, which updateImage reads
        // later.
        squareSize = max(aspectRatioX.coerceAtMost(512f), aspectRatioY.coerceAtMost(512f))
            .toInt()
        matrix.setRectToRect(
            RectF(
                0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()
            ),
            RectF(0f, 0f, squareSize.toFloat(), squareSize.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        // A bitmap created with a matrix covers only the transformed bounds, so the scaled image
        // starts at the top-left of the square.
        val result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

        val output = Bitmap.createBitmap(squareSize, squareSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawBitmap(
            result,
            0f,
            0f,
            null
        )
        return output
    }

    // Cuts a square region around the marked area and hands image, mask and stroke to the remove callback
    override fun cropImage(rect: RectF, mask: Bitmap) {
        cropRect.set(rect)
        val m = Matrix()
        val r = RectF(0f, 0f, mBitmap!!.width.toFloat(), mBitmap!!.height.toFloat())
        // r is the image's on-screen bounds; every crop coordinate here is in view space.
        imageMatrix.mapRect(r)
        if (!RectF.intersects(r, rect)) {
            return
        }

        if (rect.left < r.left) {
            cropRect.left = r.left
        }
        if (rect.top < r.top) {
            cropRect.top = r.top
        }
        if (rect.right > r.right) {
            cropRect.right = r.right
        }
        if (rect.bottom > r.bottom) {
            cropRect.bottom = r.bottom
        }

        val cw = cropRect.width().toInt()
        val ch = cropRect.height().toInt()

        // The crop is grown to a square of the larger side. If that would pass the right or bottom
        // edge it is moved back inside, e.g. with the right edge at 1000, left 900 and side 120,
        // it becomes 880..1000.
        val csize = max(cw, ch)
        if (cropRect.left >= r.right - csize) {
            cropRect.right = r.right
            cropRect.left = r.right - csize
        } else {
            cropRect.right = cropRect.left + csize
        }

        if (cropRect.top >= r.bottom - csize) {
            cropRect.bottom = r.bottom
            cropRect.top = r.bottom - csize
        } else {
            cropRect.bottom = cropRect.top + csize
        }

        val output = Bitmap.createBitmap(cropRect.width().toInt(), cropRect.height().toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        // Moves the crop origin to (0,0). drawBitmap with imageMatrix then adds the on-screen
        // placement on top of this.
        m.postTranslate(-cropRect.left, -cropRect.top)
        canvas.save()
        canvas.setMatrix(m)
        if (mBitmap != null) {
            canvas.drawBitmap(
                mBitmap!!,
                imageMatrix,
                bitmapPaint
            )
        }
        // All three outputs share the crop size, so squareSize ends up the same after each call.
        val resultMask = toSquareBitmap(output)


        val originalMask =
            Bitmap.createBitmap(cropRect.width().toInt(), cropRect.height().toInt(), Bitmap.Config.ARGB_8888)
        val canvasMask = Canvas(originalMask)
        val matrixMask = Matrix()

        // Unmarked area stays white. The mask is in rect's space, so it is offset by rect minus
        // cropRect.
        canvasMask.drawColor(Color.WHITE)
        matrixMask.postTranslate(rect.left - cropRect.left, rect.top - cropRect.top)
        canvasMask.drawBitmap(
            mask,
            matrixMask,
            null
        )

        val originalMaskResized = toSquareBitmap(originalMask)


        val thumbMask =
            Bitmap.createBitmap(cropRect.width().toInt(), cropRect.height().toInt(), Bitmap.Config.ARGB_8888)
        val canvasThumb = Canvas(thumbMask)
        val matrixThumb = Matrix()

        matrixThumb.postTranslate(rect.left - cropRect.left, rect.top - cropRect.top)
        canvasThumb.drawBitmap(
            getBitmapPath(),
            matrixThumb,
            null
        )

        val thumbMaskResized = toSquareBitmap(thumbMask)
        // Arguments in order: image pixels, white-backed mask, stroke layer, each resized square.
        onRemoveObject?.invoke(resultMask, originalMaskResized, thumbMaskResized)
    }

    // Draws the processed square back into the cropped region of the current bitmap
    fun updateImage(bitmap: Bitmap) {
        val matrix = Matrix()
        val resizeScale = max(cropRect.width(), cropRect.height())
        matrix.setRectToRect(
            RectF(0f, 0f, squareSize.toFloat(), squareSize.toFloat()),
            RectF(0f, 0f, resizeScale, resizeScale),
            Matrix.ScaleToFit.CENTER
        )
        // The incoming bitmap must be at least squareSize on each side; it is scaled back to the
        // crop's side length.
        val result =
            Bitmap.createBitmap(bitmap, 0, 0, squareSize, squareSize, matrix, true)
        if (mBitmap != null) {
            val rect = RectF(
                0f,
                0f,
                mBitmap!!.width.toFloat(),
                mBitmap!!.height.toFloat()
            )
            imageMatrix.mapRect(rect)
            // Edits go into a fresh copy, so bitmaps already on the undo stack stay unchanged.
            val smallBitmap = Bitmap.createBitmap(mBitmap!!.width, mBitmap!!.height, Bitmap.Config.ARGB_8888)
            val smallCanvas = Canvas(smallBitmap)
            smallCanvas.drawBitmap(mBitmap!!, 0f, 0f, bitmapPaint)
            // Ratio of on-screen size to pixel size, taken from the width only since zoom scales
            // both axes equally. Example: 2000 px shown 500 wide gives 0.25, so a 120 view-px
            // patch covers 480 px and a 40 view-px offset becomes 160 px.
            val miniScale = rect.width() / mBitmap!!.width
            val pm = Matrix()

            pm.postScale(1 / miniScale, 1 / miniScale)
            pm.postTranslate((cropRect.left - rect.left) / miniScale, (cropRect.top - rect.top) / miniScale)
            smallCanvas.save()
            smallCanvas.setMatrix(pm)
            smallCanvas.drawBitmap(
                result,
                0f,
                0f,
                bitmapPaint
            )
            smallCanvas.restore()
            setMBitmap(smallBitmap)
            // The new state (this edit's bitmap) is pushed, the oldest entry is dropped once 50 are
            // held, and any new edit empties the redo stack; one edit at a time touches the stacks.
            GlobalScope.launch {
                synchronized(undoStack) {
                    // Keep at most 50 undo steps
                    undoStack.run {
                        while (size >= 50) {
                            removeAt(0)
                        }
                        add(smallBitmap.toCopy())
                    }
                    redoStack.clear()
                }
            }
            // The listener must be an EditImageFragment, or this cast throws.
            undoRedoListener?.let { (it as EditImageFragment).updateRedoState(false) }
            undoRedoListener?.let { (it as EditImageFragment).updateUndoState(true) }
        }
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        showCircle = false
        val curPoint = PointF(event.x, event.y)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // In remove mode no drag starts, so moves leave the image in place while the patch
                // layer handles the stroke.
                if (editType == EditType.REMOVE) {
                    return true
                }
                downX = event.x
                downY = event.y
                savedMatrix.set(imageMatrix)
                actionMode = ActionMode.DRAG
                invalidate()
                return true
            }

            // Stores the pinch start, including distance, midpoint and matrix, so each move is
            // computed from this state and does not build up.
            MotionEvent.ACTION_POINTER_DOWN -> {
                downX = event.x
                downY = event.y
                savedMatrix.set(imageMatrix)
                oldDistance = FragmentDialogHelper.spacing(event)
                midPoint = FragmentDialogHelper.midPoint(event)
                savedMatrix.set(imageMatrix)
                actionMode = ActionMode.ZOOM_WITH_TWO_FINGER
                invalidate()
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val deltaDy = event.y - downY
                val deltaDx = event.x - downX
                when (actionMode) {
                    ActionMode.DRAG -> {
                        imageMatrix.set(savedMatrix)
                        imageMatrix.postTranslate(curPoint.x - downX, curPoint.y - downY)
                    }

                    ActionMode.ZOOM_WITH_TWO_FINGER -> {
                        if (mBitmap != null) {
                            val newDistance = FragmentDialogHelper.spacing(event)
                            var tmpScale = newDistance / oldDistance
                            imageMatrix.set(savedMatrix)
                            // The scale is tried on a copy first. The pivot does not change the
                            // width, so the check holds for any pivot.
                            val thumb = Matrix(savedMatrix)
                            val mr = RectF(
                                0f,
                                0f,
                                mBitmap!!.width.toFloat(),
                                mBitmap!!.height.toFloat()
                            )
                            thumb.mapRect(mr)
                            thumb.postScale(
                                tmpScale, tmpScale,
                                scaleRect.centerX(), scaleRect.centerY()
                            )
                            val r = RectF(
                                0f,
                                0f,
                                mBitmap!!.width.toFloat(),
                                mBitmap!!.height.toFloat()
                            )
                            thumb.mapRect(r)

                            // Do not zoom out below two thirds of the view width
                            if (r.width() <= width * 2 / 3) {
                                val p: Float = width * 2 / 3 / mr.width()
                                tmpScale = p
                            }
                            imageMatrix.postScale(
                                tmpScale, tmpScale, midPoint.x,
                                midPoint.y
                            )
                            // Two fingers also pan, by how far the first pointer has moved since
                            // the pinch began.
                            imageMatrix.postTranslate(
                                deltaDx,
                                deltaDy
                            )
                        }
                    }

                    else -> {}
                }
                invalidate()
                return true
            }

            MotionEvent.ACTION_UP -> {
                actionMode = ActionMode.NONE
                invalidate()
                return true
            }

            MotionEvent.ACTION_CANCEL -> {
                actionMode = ActionMode.NONE
                return true
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // Lifting either finger ends the gesture; the remaining finger does not go back to
                // dragging.
                actionMode = ActionMode.NONE
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun getBitmapPath(): Bitmap = imageView.getBitmapPatch()

    override fun dispatchDraw(canvas: Canvas) {

        if (mBitmap != null) {
            canvas.save()
            // The bitmap is drawn before the children, so the patch layer appears above it.
            canvas.setMatrix(imageMatrix)
            canvas.drawBitmap(
                mBitmap!!,
                0f,
                0f,
                bitmapPaint
            )
            canvas.restore()
        }

        if (showCircle) {
            canvas.drawCircle(400f, 400f, widthStroke / 2, circlePaint)
        }
        super.dispatchDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (mBitmap != null) {
            // Fit the bitmap to two thirds of the width and center it, starting from no transform
            val scaleW = w * 2f / 3f / (mBitmap!!.width)
            scale = scaleW
            imageMatrix.setScale(scale, scale)
            imageMatrix.postTranslate(
                (w - mBitmap!!.width * scale) / 2f,
                (h - mBitmap!!.height * scale) / 2f
            )
        }
    }

    fun getEditType(): EditType = editType

    fun setEditType(editType: EditType) {
        this.editType = editType
        this.imageView.setEditType(editType)
    }

    fun getMBitmap(): Bitmap? = mBitmap

    fun setWidthStroke(widthStroke: Float) {
        this.imageView.setWidthStroke(widthStroke)
        this.widthStroke = widthStroke
        invalidate()
    }

    fun setMBitmap(mBitmap: Bitmap?) {
        this.mBitmap = mBitmap
        invalidate()
    }

}
