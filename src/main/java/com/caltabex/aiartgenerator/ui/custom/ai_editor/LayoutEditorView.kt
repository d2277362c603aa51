/*
 * Stacks five child views over one image and keeps them in step: a checkerboard backdrop, a
 * zoomable image, a mask drawing layer, a brush preview and an expand frame. Brush size, modes and
 * the current bitmap go in through setters that pass each value on to the children that use it.
 * setEditorData and both setBitmapDefault overloads load an image and reset the expand rectangles.
 * The get*ImageData methods read the frame and mask state back out as ReplaceImageData bitmaps and
 * rectangles. Load data first, because until then every rectangle is the empty RectF created in
 * init.
 */
package com.caltabex.aiartgenerator.ui.custom.ai_editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.ReplaceImageData
import com.caltabex.aiartgenerator.model.ResultEditorData
import com.caltabex.aiartgenerator.model.bitmap
import com.caltabex.aiartgenerator.model.bitmapPreview
import com.caltabex.aiartgenerator.utils.ActionMode
import com.caltabex.aiartgenerator.utils.BrushMode
import com.caltabex.aiartgenerator.utils.ExpandMode
import com.caltabex.aiartgenerator.utils.ExpandType
import com.caltabex.aiartgenerator.utils.ReplaceMode
import app.editor.BrushPreviewView
import app.editor.CheckerboardView
import app.editor.DrawEditorView
import app.editor.ExpandTouchHandler
import app.editor.ExpandView
import app.editor.ZoomImageView
import app.util2.AppUtils.decodeBitmap

/**
 * A FrameLayout draws its children in the order they were added, so the addView sequence in init
 * fixes which layer is painted above which.
 */
class LayoutEditorView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    /**
     * These layers are created here but only sized, styled and attached in init.
     */
    val imageLayer = ZoomImageView(context)
    val maskDrawView = DrawEditorView(context)
    val drawPathView = BrushPreviewView(context, null)
    val expandFrameView = ExpandView(context, null)
    val expandMaskView = CheckerboardView(context, null)

    var onExpand: ((Any?) -> Unit)? = null

    var onExpandSuccess: ((Any?) -> Unit)? = null
    /**
     * Holds the last data passed to setEditorData or setBitmapDefault(ResultEditorData); the
     * get*ImageData methods read byteArrayFull and scale from it, and scale falls back to 1 when
     * it is null.
     */
    var resultEditorData: ResultEditorData? = null
    /**
     * Invoked only from setBitmapDefault(ResultEditorData), with its own copy of the bitmap bounds
     * so the receiver cannot shift the frame's rectangles.
     */
    var onFrameExpandDefault: ((Any?) -> Unit)? = null

    /**
     * Mirrors maskDrawView.onFinishDraw so getOnFinishDraw can return it; the two stay equal only
     * when setOnFinishDraw is used.
     */
    private var onFinishDrawCallback: ((Any?) -> Unit)? = null
    var brushSize = 0f
        set(brushSize) {
            field = brushSize
            maskDrawView.brushSize = brushSize
            drawPathView.brushSize = brushSize
            invalidate()
        }
    /**
     * Backing store for the mBitmapResult property declared further down.
     */
    private var mBitmapResultValue: Bitmap? = null
    /**
     * The initializer does not run this setter, so expandMaskView stays visible at startup until
     * enableExpand is assigned; true shows the frame and the checkerboard together.
     */
    var enableExpand = false
        set(enableExpand) {
            field = enableExpand
            expandFrameView.enableExpand = enableExpand
            expandFrameView.visibility = if (enableExpand) VISIBLE else GONE
            expandMaskView.visibility = if (enableExpand) VISIBLE else GONE
        }
    /**
     * Kotlin property initializers skip custom setters, so maskDrawView keeps its own default
     * until brushMode is assigned; init sets the preview's mode itself.
     */
    var brushMode: BrushMode = BrushMode.ADD
        set(brushMode) {
            field = brushMode
            maskDrawView.brushMode = brushMode
            drawPathView.brushMode = brushMode
            invalidate()
        }
    var replaceMode: ReplaceMode = ReplaceMode.BRUSH
        set(replaceMode) {
            field = replaceMode
            maskDrawView.replaceMode = replaceMode
            invalidate()
        }
    var expandMode: ExpandMode = ExpandMode.MANUAL
        set(expandMode) {
            field = expandMode
            expandFrameView.expandMode = expandMode
        }

    init {
        // Round joins and caps keep the preview stroke free of corners where path segments meet.
        drawPathView.paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            color = ContextCompat.getColor(context, R.color.color_draw_path_editor)
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = 50f
        }
        drawPathView.brushMode = BrushMode.ADD

        // Each rectangle starts empty and is only given a size by setEditorData or
        // setBitmapDefault.
        expandFrameView.apply {
            rectMatrix = Matrix()
            actionMode = ActionMode.NONE
            expandType = ExpandType.NONE
            rectExpandOld = RectF()
            rectExpandDefault = RectF()
            rectExpand = RectF()
            expandMode = ExpandMode.MANUAL
            borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            handlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

            borderPaint.apply {
                style = Paint.Style.STROKE
                color = ContextCompat.getColor(context, R.color.pink)
                strokeWidth = 8f
            }

            // No color is set here, so fillPaint keeps Paint's default of opaque black.
            fillPaint.apply {
                style = Paint.Style.STROKE
                strokeWidth = 6f
                strokeJoin = Paint.Join.ROUND
                strokeCap = Paint.Cap.ROUND
            }

            handlePaint.apply {
                style = Paint.Style.FILL
                color =
                    ContextCompat.getColor(context, R.color.pink)
            }
        }

        // The two fill colors alternate to form the checkerboard shown behind the image.
        expandMaskView.apply {
            mMatrix = Matrix()
            rectExpand = RectF()
            rectExpandDefault = RectF()

            paintPrimary = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.FILL
                color = ContextCompat.getColor(context, R.color.color_background_png_black)
            }
            paintSecondary = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.FILL
                color = ContextCompat.getColor(context, R.color.color_background_png_white)
            }
        }

        imageLayer.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
        )
        maskDrawView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
        )
        drawPathView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
        )

        // Bottom to top: checkerboard, image, mask, brush preview, then the expand frame, which
        // takes touches first.
        addView(expandMaskView)
        addView(imageLayer)
        addView(maskDrawView)
        addView(drawPathView)
        addView(expandFrameView)

        // Only the preview and the frame start hidden; the enableExpand setter is what shows the
        // frame.
        drawPathView.visibility = GONE
        expandFrameView.visibility = GONE

        // Each listener is an ExpandTouchHandler that points back at this view, and the integer
        // from 0 to 6 is all that tells them apart.
        maskDrawView.onTouchChild = ExpandTouchHandler(this, DEFAULT_FLAG)
        maskDrawView.onTouchExpand = ExpandTouchHandler(this, 1)
        imageLayer.onUpdateMatrix = ExpandTouchHandler(this, 2)
        expandFrameView.onFrameExpand = ExpandTouchHandler(this, 3)
        expandFrameView.onUpdateExpand = ExpandTouchHandler(this, 4)
        expandFrameView.onExpandSuccess = ExpandTouchHandler(this, 5)
        expandFrameView.onExpand = ExpandTouchHandler(this, 6)


    }

    // True when the frame was moved off its default or a path has been drawn.
    fun isExpandAreaValid(): Boolean {

        // RectF equality compares the four coordinates, so a frame dragged back exactly onto its
        // default counts as unchanged. A path counts only when both its width and height are
        // positive, so a perfectly horizontal stroke does not.
        return (expandFrameView.rectExpand != expandFrameView.rectExpandDefault
                || (maskDrawView.rectPath.width() > 0f && maskDrawView.rectPath.height() > 0f))

    }

    /** True when a mask has been painted (something to replace). */
    fun canReplace(): Boolean = maskDrawView.hasValidRect()

    /** Redraws the canvas and its layers. */
    fun refresh() {
        // drawPathView is not invalidated here; it redraws on its own schedule.
        imageLayer.invalidate()
        maskDrawView.invalidate()
        expandFrameView.invalidate()
        expandMaskView.invalidate()
        invalidate()
    }

    /**
     * True only when the erase rectangle has both a positive width and a positive height.
     */
    fun hasEraseRect(): Boolean {
        val r = maskDrawView.getRectErase()
        return r.width() > 0f && r.height() > 0f
    }

    fun resetExpandRect() {

        // The frame gets a copy rather than the default object, so later edits to rectExpand
        // cannot move the default. The frame's onExpand and onFrameExpand listeners are then
        // notified with false and the restored rectangle.
        expandFrameView.rectExpand = RectF(expandFrameView.rectExpandDefault)

        expandFrameView.onExpand?.invoke(false)
        expandFrameView.onFrameExpand?.invoke(expandFrameView.rectExpand)
    }

    /**
     * Drops the edit mask and empties the path and its bounds, so canReplace and the path test in
     * isExpandAreaValid no longer see a drawing.
     */
    fun clearMaskDrawing() {
        maskDrawView.editMask = null
        maskDrawView.path.reset()
        maskDrawView.rectPath = RectF()
        maskDrawView.invalidate()
    }

    /**
     * Inverts the current edit mask into a fresh bitmap with the same size as the mask layer's
     * bitmap. It returns without any change when that bitmap is null.
     */
    fun commitEraseMask() {
        val paintSave = maskDrawView.bitmapPaint
        val viewBitmap = maskDrawView.mBitmapResult ?: return


        val newEdit = Bitmap.createBitmap(viewBitmap.width, viewBitmap.height, Bitmap.Config.ARGB_8888)
        val cancas = Canvas(newEdit)

        // The Paint copy a few lines below takes its alpha from this moment, so forcing 255 makes
        // the fill opaque. Afterwards the alpha is set to 150, whatever it held before.
        paintSave.alpha = 0xFF
        maskDrawView.editMask?.let {
            cancas.drawBitmap(it, 0f, 0f, Paint())
        }

        val erase = RectF(0f, 0f, viewBitmap.width.toFloat(), viewBitmap.height.toFloat())

        val eraserPaint = Paint(paintSave).apply {
            // SRC_OUT keeps the source only where the destination is transparent. A mask pixel at
            // alpha 255 becomes clear, and a pixel at alpha 0 becomes the paint color at full
            // alpha.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        }

        cancas.drawRect(erase, eraserPaint)
        paintSave.alpha = 150

        // The inverted bitmap replaces editMask, and the finish-draw callback runs as it does
        // after a stroke.
        maskDrawView.editMask = newEdit
        maskDrawView.onFinishDraw?.invoke(Unit)
        maskDrawView.invalidate()

    }

    fun setEditorData(data: ResultEditorData) {
        resultEditorData = data

        // The property setter gives every layer the same bitmap instance, and the apply blocks
        // below then swap in a separate mutable ARGB_8888 copy for each child.
        mBitmapResult = data.bitmapPreview()


        imageLayer.apply {
            mBitmapResult = data.bitmapPreview()?.copy(Bitmap.Config.ARGB_8888, true)
            invalidate()
        }
        maskDrawView.apply {
            setEditorData(data)
            mBitmapResult = data.bitmapPreview()?.copy(Bitmap.Config.ARGB_8888, true)
            invalidate()
        }
        expandFrameView.apply {
            editorData = data
            mBitmapResult = data.bitmapPreview()?.copy(Bitmap.Config.ARGB_8888, true)
            // Both rectangles are separate copies of the same value, so the frame starts at its
            // default. The frame's own onExpandSuccess and onUpdateExpand listeners are then
            // called, which are the handlers wired in init unless they were replaced.
            rectExpand = RectF(data.rectExpand)
            rectExpandDefault = RectF(data.rectExpand)
            onExpandSuccess?.invoke(true)
            onUpdateExpand?.invoke(rectExpand)
            invalidate()
        }
    }

    /**
     * Does nothing when data is null or has no preview bitmap.
     */
    fun setBitmapDefault(data: ResultEditorData?) {
        if (data == null) return
        data.bitmapPreview()?.run {
            resultEditorData = data
            mBitmapResult = this

            // A 1024×768 preview gives (0,0,1024,768) for the frame, the default, the image, the
            // mask and the checkerboard. Each receives its own RectF, so changing one leaves the
            // others in place.
            val newDefault = RectF(0f, 0f, width.toFloat(), height.toFloat())
            onFrameExpandDefault?.invoke(RectF(newDefault))

            maskDrawView.setEditorData(data)
            expandFrameView.apply {
                editorData = data
                rectExpand = RectF(newDefault)
                rectExpandDefault = RectF(newDefault)
            }

            imageLayer.setDefault(newDefault)
            maskDrawView.setDefault(newDefault)
            expandMaskView.apply {
                rectExpand = RectF(newDefault)
                rectExpandDefault = RectF(newDefault)
            }

            invalidate()
        }
    }

    /**
     * Scales the default rectangle about its center, so repeated calls do not compound. A percent
     * of 20 gives a factor of 1.2, which turns a default of (0,0,1000,500) into
     * (-100,-50,1100,550). Negative values shrink it, and -100 collapses it to the center point.
     */
    fun scaleExpandRect(percent: Int) {
        val newRect = RectF(expandFrameView.rectExpandDefault)

        val matrix = Matrix()
        val scaleFactor = 1 + percent / 100f
        matrix.postScale(
            scaleFactor,
            scaleFactor,
            expandFrameView.rectExpandDefault.centerX(),
            expandFrameView.rectExpandDefault.centerY()
        )

        matrix.mapRect(newRect)

        expandFrameView.rectExpand = RectF(newRect)


        expandFrameView.onFrameExpand?.invoke(expandFrameView.rectExpand)

        expandFrameView.invalidate()
    }


    fun setEnableDraw(check: Boolean) {
        maskDrawView.setEnableDraw(check)
    }

    /**
     * Builds an image the size of the frame in source-bitmap pixels, with the frame's bitmap
     * placed where the default area sits and white around it. The default rectangle must have a
     * positive size, or the division and truncation give a bitmap dimension that createBitmap
     * cannot accept.
     */
    fun getExpandImageData(): ReplaceImageData {
        val bitmapResult = resultEditorData?.bitmap()

        // Expanded image in bitmap pixels, paired with its unrounded width.
        val originalExpand = bitmapResult?.let { bitmap ->
            val expandedWidth =
                expandFrameView.rectExpand.width() * bitmap.width / expandFrameView.rectExpandDefault.width()
            // The frame-to-bitmap ratio is applied on each axis. With a 1000×500 default, a
            // 1200×600 frame and a 2000×1000 bitmap, the result is 2400×1200; toInt truncates the
            // size.
            val expandedHeight =
                expandFrameView.rectExpand.height() * bitmap.height / expandFrameView.rectExpandDefault.height()

            val expandedBitmap = Bitmap.createBitmap(
                expandedWidth.toInt(), expandedHeight.toInt(), Bitmap.Config.ARGB_8888
            )
            val canvasExpand = Canvas(expandedBitmap)
            canvasExpand.drawColor(Color.WHITE)


            val scaleBitmap = Matrix()
            // The horizontal ratio is used for both axes. Scaling about the frame's top-left and
            // then translating by minus that corner gives x' = s·(x − left), so the frame's corner
            // lands at the origin.
            val scale = expandedWidth / expandFrameView.rectExpand.width()
            scaleBitmap.postScale(
                scale, expandedWidth / expandFrameView.rectExpand.width(),
                expandFrameView.rectExpand.left,
                expandFrameView.rectExpand.top
            )
            scaleBitmap.postTranslate(
                -expandFrameView.rectExpand.left,
                -expandFrameView.rectExpand.top
            )



            val maskBitmap = expandFrameView.getMBitmapResult()
            if (maskBitmap != null) {

                val srcRect = Rect(0, 0, maskBitmap.width, maskBitmap.height)
                val newRect = RectF(expandFrameView.rectExpandDefault)
                // Continuing the example with s = 2, the default (0,0,1000,500) inside the frame
                // (-100,-50,1100,550) maps to (200,100,2200,1100).
                scaleBitmap.mapRect(newRect)

                canvasExpand.drawBitmap(maskBitmap, srcRect, newRect, Paint().apply {
                    isAntiAlias = true
                    color = Color.BLACK
                })
            }

            // The unrounded width travels with the bitmap and is returned as widthExpand.
            Pair(expandedBitmap, expandedWidth)
        }
        val originalBitmapWithExpand = originalExpand?.first?.copy(Bitmap.Config.ARGB_8888, true)


        // Uses the same size and mapping as above, but paints the default area black on white
        // instead of drawing the image.
        val blackBitmap = bitmapResult?.let { bitmap ->
                val expandedWidth =
                    expandFrameView.rectExpand.width() * bitmap.width / expandFrameView.rectExpandDefault.width()
                val expandedHeight =
                    expandFrameView.rectExpand.height() * bitmap.height / expandFrameView.rectExpandDefault.height()

                val blackBitmap = Bitmap.createBitmap(
                    expandedWidth.toInt(), expandedHeight.toInt(), Bitmap.Config.ARGB_8888
                )
                val canvasBlack = Canvas(blackBitmap)
                canvasBlack.drawColor(Color.WHITE)

                val matrixBlack = Matrix()
                val scale = expandedWidth / expandFrameView.rectExpand.width()
                matrixBlack.postScale(
                    scale, expandedWidth / expandFrameView.rectExpand.width(),
                    expandFrameView.rectExpand.left,
                    expandFrameView.rectExpand.top
                )
                matrixBlack.postTranslate(
                    -expandFrameView.rectExpand.left,
                    -expandFrameView.rectExpand.top
                )

                canvasBlack.save()
                canvasBlack.setMatrix(matrixBlack)
                canvasBlack.drawRect(expandFrameView.rectExpandDefault, Paint().apply {
                    isAntiAlias = true
                    color = Color.BLACK
                })
                canvasBlack.restore()

                blackBitmap
            }?.copy(Bitmap.Config.ARGB_8888, true)


        // mRectMask and mRectExpand are both copies of the frame, and widthExpand is 0 when no
        // bitmap was available.
        val bitmapPath = resultEditorData?.byteArrayFull?.decodeBitmap()
        return ReplaceImageData(
            mBitmapRectOriginalReplace = originalBitmapWithExpand,
            mBitmapRectMaskReplace = blackBitmap,
            mBitmapOriginal = bitmapPath,
            mRectMask = RectF(expandFrameView.rectExpand),
            mRectOriginal = RectF(expandFrameView.rectExpandDefault),
            mRectExpand = RectF(expandFrameView.rectExpand),
            scale = resultEditorData?.scale ?: 1f,
            widthExpand = originalExpand?.second ?: 0f,
        )

    }

    /**
     * Crops around the erase rectangle and fills the same fields as getEraseImageData.
     */
    fun getEraseReplaceImageData(): ReplaceImageData {
        val rectErase = maskDrawView.getRectErase()
        val bitmapOriginal = maskDrawView.cropOriginalBitmap(rectErase)

        return ReplaceImageData(
            mBitmapRectOriginalReplace = bitmapOriginal?.copy(Bitmap.Config.ARGB_8888, true),
            mBitmapRectMaskReplace = maskDrawView.getBitmapMask(rectErase)
                ?.copy(Bitmap.Config.ARGB_8888, true),
            mBitmapRectOriginalMaskReplace = maskDrawView.cropBlurredMask(rectErase)
                ?.copy(Bitmap.Config.ARGB_8888, true),
            mBitmapOriginal = resultEditorData?.byteArrayFull?.decodeBitmap(),
            mRectMask = RectF(rectErase),
            mRectOriginal = RectF(maskDrawView.getRectOriginal()),
            mRectExpand = RectF(expandFrameView.rectExpand),
            scale = resultEditorData?.scale ?: 1f
        )
    }

    fun getEraseImageData(): ReplaceImageData {
        val rectErase = maskDrawView.getRectErase()
        val bitmapOriginal = maskDrawView.cropOriginalBitmap(rectErase)

        return ReplaceImageData(
            mBitmapRectOriginalReplace = bitmapOriginal?.copy(Bitmap.Config.ARGB_8888, true),
            mBitmapRectMaskReplace = maskDrawView.getBitmapMask(rectErase)
                ?.copy(Bitmap.Config.ARGB_8888, true),
            mBitmapRectOriginalMaskReplace = maskDrawView.cropBlurredMask(rectErase)
                ?.copy(Bitmap.Config.ARGB_8888, true),
            mBitmapOriginal = resultEditorData?.byteArrayFull?.decodeBitmap(),
            mRectMask = RectF(rectErase),
            mRectOriginal = RectF(maskDrawView.getRectOriginal()),
            mRectExpand = RectF(expandFrameView.rectExpand),
            scale = resultEditorData?.scale ?: 1f
        )
    }

    /**
     * Uses the drawn path's bounds; rectPathDraw asks the mask layer again on every read.
     */
    fun getReplaceImageData(): ReplaceImageData {

        return ReplaceImageData(
            mBitmapRectOriginalReplace = maskDrawView.getBitmapOriginalReplace()?.copy(Bitmap.Config.ARGB_8888, true),
            mBitmapRectMaskReplace = maskDrawView.getBitmapMaskReplace()?.copy(Bitmap.Config.ARGB_8888, true),
            mBitmapRectOriginalMaskReplace = maskDrawView.cropBlurredMask(rectPathDraw)
                ?.copy(Bitmap.Config.ARGB_8888, true),
            mBitmapOriginal = resultEditorData?.byteArrayFull?.decodeBitmap(),
            mRectMask = RectF(maskDrawView.getRectPathDraw()),
            mRectOriginal = RectF(maskDrawView.getRectOriginal()),
            mRectExpand = RectF(expandFrameView.rectExpand),
            scale = resultEditorData?.scale ?: 1f,
        )
    }

    /**
     * Returns the mask layer's cropBlurredMask result for the current path bounds.
     */
    fun getImagePath(): Bitmap? {
        return maskDrawView.cropBlurredMask(rectPathDraw)
    }


    fun getBitmapOriginalExpand(): Bitmap? = expandFrameView.getBitmapOriginalExpand()


    fun getBitmapMaskReplace(): Bitmap? = maskDrawView.getBitmapMaskReplace()

    fun getBitmapOriginalReplace(): Bitmap? = maskDrawView.getBitmapOriginalReplace()

    /**
     * The setter passes one instance to the image, mask and frame layers; the checkerboard never
     * gets a bitmap.
     */
    var mBitmapResult: Bitmap?
        get() = mBitmapResultValue
        set(mBitmapResultValue) {
            this.mBitmapResultValue = mBitmapResultValue
            imageLayer.mBitmapResult = mBitmapResultValue
            maskDrawView.mBitmapResult = mBitmapResultValue
            expandFrameView.setMBitmapResult(mBitmapResultValue)
        }


    /**
     * Unlike the data overload, this leaves resultEditorData and the layers' editor data as they
     * were. It sets the mask layer's rectExpand instead of calling setDefault, and it fires no
     * onFrameExpandDefault.
     */
    fun setBitmapDefault(bitmapDefault: Bitmap) {
        mBitmapResult = bitmapDefault

        val newDefault =
            RectF(0f, 0f, bitmapDefault.width.toFloat(), bitmapDefault.height.toFloat())

        expandFrameView.let {
            it.rectExpand = RectF(newDefault)
            it.rectExpandDefault = RectF(newDefault)
        }

        imageLayer.setDefault(newDefault)
        maskDrawView.rectExpand = RectF(newDefault)
        expandMaskView.apply {
            rectExpand = RectF(newDefault)
            rectExpandDefault = RectF(newDefault)
        }
        this.invalidate()
    }


    fun getOnFinishDraw(): ((Any?) -> Unit)? {
        return onFinishDrawCallback
    }

    /**
     * Use this rather than assigning maskDrawView.onFinishDraw directly, or getOnFinishDraw
     * returns a stale value.
     */
    fun setOnFinishDraw(callback: ((Any?) -> Unit)?) {
        maskDrawView.onFinishDraw = callback
        this.onFinishDrawCallback = callback
    }

    val rectOriginal: RectF
        get() = maskDrawView.getRectOriginal()

    /**
     * Returns the frame's rectangle without making a copy here, so a caller who changes it changes
     * the frame too.
     */
    val rectOriginalExpand: RectF
        get() = expandFrameView.rectExpandDefault

    val rectExpand: RectF
        get() = expandFrameView.rectExpand

    val rectPathDraw: RectF
        get() = maskDrawView.getRectPathDraw()

    companion object {
        // The flag given to the first ExpandTouchHandler in init.
        const val DEFAULT_FLAG: Int = 0
    }
}
