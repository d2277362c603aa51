/*
 * Shows a mask over an image inside a frame and lets the user paint or erase that mask with one
 * finger, or pan and zoom with two. Touch events build a Path in view coordinates. When the finger
 * lifts, the path is mapped through the inverse of displayMatrix and then from rectExpand space
 * into mBitmapResult pixels. There it is merged into a fresh editMask, and its padded bounds are
 * unioned into rectPath. dispatchDraw draws editMask through displayMatrix, along with the live
 * path and the touch point. The export methods grow rectPath, clamp it to the bitmap, and cut that
 * region out as image pixels or as a white-on-black mask (optionally blurred with OpenCV), then
 * resize it by editorData.scale.
 */
package app.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.ext.pointerDistance
import app.ext.pointerMidpoint
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.ResultEditorData
import com.caltabex.aiartgenerator.utils.ActionMode
import com.caltabex.aiartgenerator.utils.BrushMode
import com.caltabex.aiartgenerator.utils.EditType
import com.caltabex.aiartgenerator.utils.ReplaceMode
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import kotlin.math.abs
import kotlin.math.max

class DrawEditorView(context: Context) : FrameLayout(context) {

    /**
     * The committed mask, in mBitmapResult pixel coordinates. Each committed stroke replaces it
     * with a new bitmap of the image's size. It is drawn on screen into rectExpand mapped by
     * displayMatrix.
     */
    var editMask: Bitmap? = null

    /**
     * Maps rectExpand space to view pixels. The view's fit sets it, and two-finger zoom rebuilds
     * it. Its inverse is the first step of committing a stroke.
     */
    private val displayMatrix = Matrix()
    /**
     * Snapshot of displayMatrix taken at a second finger's down. Each zoom move restarts from it,
     * so the scale and translation are not compounded frame by frame.
     */
    private val savedMatrix = Matrix()

    private var editorData: ResultEditorData? = null

    /**
     * The image the mask is sized against. Setting it only redraws; the fit to the view happens in
     * onSizeChanged or setDefault.
     */
    var mBitmapResult: Bitmap? = null
        set(value) {
            field = value
            invalidate()
        }

    /**
     * brushPaint is a copy, so changing drawPaint alone never reaches the drawn path. It and the
     * live point's width follow the size only in BRUSH mode because OUTLINE draws from a copy of
     * thinPaint.
     */
    var brushSize: Float = 0f
        set(value) {
            field = value
            drawPaint.strokeWidth = value
            if (replaceMode == ReplaceMode.BRUSH) {
                livePointPaint.strokeWidth = value
                brushPaint = Paint(drawPaint)
            }
            invalidate()
        }

    /**
     * Last point accepted into the path. The slop check measures against it, and the final lineTo
     * on lift ends there.
     */
    private var lastX = 0F
    private var lastY = 0F
    /**
     * Called with each move, pointer-down and pointer-up event of a two-finger gesture, so another
     * view can follow the same zoom.
     */
    var onTouchChild: ((MotionEvent) -> Unit)? = null
    /**
     * Called first for every touch event, before this view handles it.
     */
    var onTouchExpand: ((MotionEvent) -> Unit)? = null
    /**
     * Called on lift whenever a non-empty path existed, even when no mask was committed because
     * actionMode was not DRAG or there was no image.
     */
    var onFinishDraw: ((Unit) -> Unit)? = null
    /**
     * Position of the event's first pointer when the second finger went down. Zoom moves translate
     * by the offset from here.
     */
    private var touchDownX = 0F
    private var touchDownY = 0F
    var editType: EditType = EditType.ZOOM
    private var actionMode: ActionMode = ActionMode.NONE

    /**
     * The paint the live path is drawn with. It is rebuilt as a copy of drawPaint or thinPaint
     * whenever brushMode, replaceMode or a BRUSH-mode brushSize changes.
     */
    private var brushPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val drawPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thinPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val outlinePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Paint used to draw editMask on screen. The alpha of 150 lets the image beneath show through
     * the mask.
     */
    val bitmapPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.color_draw_path_editor)
        alpha = 150
    }
    val path = Path()
    private val touchSlop = 4f
    var livePoint: PointF = PointF()
    private var livePointPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * True until the first fit to the view has run with an image present. Later size changes then
     * keep the user's zoom.
     */
    private var pendingLayout = true
    /**
     * View pixels per bitmap pixel from the last fit. Example: a 1200-wide view and a 1000-wide
     * image give 1200*5/6/1000 = 1.0.
     */
    private var fitScale = 1f

    /**
     * When false, touches still set actionMode and can zoom, but they neither start nor extend the
     * path.
     */
    private var enableDraw = true

    var brushMode: BrushMode = BrushMode.ADD
        set(value) {
            field = value
            drawPaint.also {
                if (value == BrushMode.ADD) {
                    it.alpha = 150
                    it.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
                } else {
                    it.alpha = 255
                    it.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                }
            }

            outlinePaint.also {
                it.color = if (value == BrushMode.ADD) {
                    ContextCompat.getColor(context, R.color.color_draw_path_editor)
                } else {
                    ContextCompat.getColor(context, R.color.color_restore_path_editor)
                }

                // The fill drawn under an OUTLINE path stays faint, so the enclosed area is only
                // hinted at.
                it.alpha = 50
            }

            thinPaint.also {
                it.color = if (value == BrushMode.ADD) {
                    ContextCompat.getColor(context, R.color.color_draw_path_editor)
                } else {
                    ContextCompat.getColor(context, R.color.color_restore_path_editor)
                }

            }

            livePointPaint.also {
                it.color = if (value == BrushMode.ADD) {
                    ContextCompat.getColor(context, R.color.color_draw_path_editor)
                } else {
                    ContextCompat.getColor(context, R.color.color_restore_path_editor)
                }

            }

            // brushPaint is a copy, so it must be rebuilt here to pick up the new colour and
            // xfermode.
            brushPaint = if (replaceMode == ReplaceMode.BRUSH) {
                Paint(drawPaint)
            } else {
                Paint(thinPaint)
            }
            invalidate()
        }

    var replaceMode: ReplaceMode = ReplaceMode.BRUSH
        set(value) {
            field = value
            // The live point's width follows the paint now in use, so the dot matches the stroke
            // thickness.
            brushPaint = if (value == ReplaceMode.BRUSH) {
                livePointPaint.strokeWidth = drawPaint.strokeWidth
                Paint(drawPaint)
            } else {
                livePointPaint.strokeWidth = thinPaint.strokeWidth
                Paint(thinPaint)
            }
            invalidate()
        }

    private var showPoint = false

    init {
        // The thin line used in OUTLINE mode, where the user traces a loop rather than painting.
        thinPaint.apply {
            isDither = true
            color = ContextCompat.getColor(context, R.color.color_draw_path_editor)
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND // set the join to round you want
            strokeCap = Paint.Cap.ROUND // set the paint cap to round too
            strokeWidth = 10f // set the paint brush size
        }
        // The thick brush for BRUSH mode. brushSize later overrides its 50-pixel width.
        drawPaint.apply {
            isDither = true
            color = ContextCompat.getColor(context, R.color.color_draw_path_editor)
            alpha = 150
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND // set the join to round you want
            strokeCap = Paint.Cap.ROUND // set the paint cap to round too
            strokeWidth = 50f // set the paint brush size
        }
        outlinePaint.apply {
            isDither = true
            color = ContextCompat.getColor(context, R.color.color_draw_path_editor)
            alpha = 51
            style = Paint.Style.FILL_AND_STROKE
            strokeJoin = Paint.Join.ROUND // set the join to round you want
            strokeCap = Paint.Cap.ROUND // set the paint cap to round too
            strokeWidth = 10f // set the paint brush size
        }

        // Both start as copies of drawPaint, so the live point gets its round cap and the brush
        // colour.
        brushPaint = Paint(drawPaint)
        livePointPaint = Paint(brushPaint)
    }

    /**
     * Redraws only. editorData.scale is read later by the export methods and getScale.
     */
    fun setEditorData(data: ResultEditorData) {
        editorData = data
        invalidate()
    }

    fun setEnableDraw(enable: Boolean) {
        enableDraw = enable
        invalidate()
    }

    /**
     * Get Bitmap Mask Replace
     */

    fun getBitmapMaskReplace(): Bitmap? {
        // The rect is in image pixels: rectPath grown by a quarter on each side and clamped to the
        // bitmap. Nothing is exported until a stroke has been committed.
        val rectF = getRectPathDraw()
        if (!hasValidRect())
            return null

        // Output size is the rect scaled by bitmap size over rectExpand size. Example: image 1000
        // wide, rectExpand 500 wide and a 200-wide rect give a 400-wide mask.
        mBitmapResult?.let { bm ->
            var maskRatio = rectF.width() * bm.width.toFloat() / rectExpand.width()
            var maskHeightRatio =
                rectF.height() * bm.height.toFloat() / rectExpand.height()

            // Mask
            var maskBitmap =
                Bitmap.createBitmap(
                    maskRatio.toInt(),
                    maskHeightRatio.toInt(),
                    Bitmap.Config.ARGB_8888
                )
            val maskCanvas = Canvas(maskBitmap)
            // Starts fully black, so anything outside the painted mask reads as unselected.
            maskCanvas.drawColor(Color.BLACK)

            var matrix = Matrix()

            // Together with the translate below, this maps x to (x - rectF.left) * scale. Example:
            // mask x = 150 with left 100 and scale 2 lands at output x 100.
            matrix.postScale(
                bm.width / rectExpand.width(),
                bm.height / rectExpand.height(),
                rectF.left,
                rectF.top
            )

            matrix.postTranslate(
                -rectF.left,
                -rectF.top
            )

            maskCanvas.save()

            val maskPaint = Paint()
            editMask?.let { bmDraw ->
                val outDraw =
                    Paint(Paint.ANTI_ALIAS_FLAG).apply {
                        color = Color.WHITE
                    }
                // The layer isolates the cut. The white rect is kept only where the mapped
                // editMask has alpha (DST_IN), and the result is composited over the black
                // background on restore.
                maskCanvas.saveLayer(
                    null,
                    Paint()
                )
                // Drawn before setMatrix, so this rect covers editMask's width and height in
                // output pixels.
                maskCanvas.drawRect(
                    RectF(
                        0f,
                        0f,
                        bmDraw.width.toFloat(),
                        bmDraw.height.toFloat()
                    ), outDraw
                )

                maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                maskCanvas.setMatrix(matrix)
                maskCanvas.drawBitmap(
                    bmDraw,
                    0f,
                    0f,
                    maskPaint
                )
                // The first restore closes the layer, and the second matches the earlier save.
                maskCanvas.restore()
            }
            maskCanvas.restore()


            // With no editorData or scale, the unscaled mask is returned. Example: scale 0.5 turns
            // 400×300 into 200×150 with filtering.
            return editorData?.scale?.let {
                val w: Int =
                    (maskBitmap.width * it).toInt()
                val h: Int =
                    (maskBitmap.height * it).toInt()
                Bitmap.createScaledBitmap(
                    maskBitmap,
                    w,
                    h,
                    true
                )
            } ?: maskBitmap

        }
        // Reached only when there is no image.
        return null
    }

    fun getBitmapOriginalReplace(): Bitmap? {
        // The image pixels under the same expanded path rect that getBitmapMaskReplace uses, so
        // the crop and its mask line up.
        return cropOriginalBitmap(getRectPathDraw())
    }

    /**
     * Get Bitmap Mask
     */
    fun getBitmapMask(rect: RectF): Bitmap? {
        // Same steps as getBitmapMaskReplace but on a caller-given rect in image pixels. The empty
        // check still looks at rectPath, not at this rect.
        val rectF = rect
        if (!hasValidRect())
            return null
        mBitmapResult?.let { bm ->
            var maskRatio = rectF.width() * bm.width.toFloat() / rectExpand.width()
            var maskHeightRatio =
                rectF.height() * bm.height.toFloat() / rectExpand.height()

            // Mask
            var maskBitmap =
                Bitmap.createBitmap(
                    maskRatio.toInt(),
                    maskHeightRatio.toInt(),
                    Bitmap.Config.ARGB_8888
                )
            val maskCanvas = Canvas(maskBitmap)
            maskCanvas.drawColor(Color.BLACK)

            var matrix = Matrix()

            matrix.postScale(
                bm.width / rectExpand.width(),
                bm.height / rectExpand.height(),
                rectF.left,
                rectF.top
            )

            matrix.postTranslate(
                -rectF.left,
                -rectF.top
            )

            maskCanvas.save()

            val maskPaint = Paint()
            editMask?.let { bmDraw ->
                val outDraw =
                    Paint(Paint.ANTI_ALIAS_FLAG).apply {
                        color = Color.WHITE
                    }
                maskCanvas.saveLayer(
                    null,
                    Paint()
                )
                maskCanvas.drawRect(
                    RectF(
                        0f,
                        0f,
                        bmDraw.width.toFloat(),
                        bmDraw.height.toFloat()
                    ), outDraw
                )

                maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                maskCanvas.setMatrix(matrix)
                maskCanvas.drawBitmap(
                    bmDraw,
                    0f,
                    0f,
                    maskPaint
                )
                maskCanvas.restore()
            }
            maskCanvas.restore()


            return editorData?.scale?.let {
                val w: Int =
                    (maskBitmap.width * it).toInt()
                val h: Int =
                    (maskBitmap.height * it).toInt()
                Bitmap.createScaledBitmap(
                    maskBitmap,
                    w,
                    h,
                    true
                )
            } ?: maskBitmap

        }
        return null
    }

    fun cropOriginalBitmap(rectF: RectF): Bitmap? {
        if (!hasValidRect()) return null

        mBitmapResult?.let { bm ->
            val width  = bm.width.toFloat()
            val height = bm.height.toFloat()
            // Same sizing as the masks: the rect in image pixels times bitmap size over rectExpand
            // size.
            val outW   = width  * rectF.width()  / rectExpand.width()
            val outH   = height * rectF.height() / rectExpand.height()

            val cropped = Bitmap.createBitmap(
                outW.toInt(),
                outH.toInt(),
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(cropped)

            // Prepare overall transform: scale & translate source
            val matrix = Matrix().apply {
                // Scale factor from display rect to original bitmap
                val scaleX = bm.width  / rectExpand.width()
                val scaleY = bm.height / rectExpand.height()
                postScale(scaleX, scaleY, rectF.left, rectF.top)
                // Shift so that we actually take from (rectF.left, rectF.top)
                postTranslate(-rectF.left, -rectF.top)
            }

            val paint = Paint()
            canvas.setMatrix(matrix)
            // The whole image is drawn through the matrix, and only the part that lands inside the
            // output bitmap is kept.
            canvas.drawBitmap(bm, 0f, 0f, paint)

            // Scale for final
            return editorData?.scale?.let {
                Bitmap.createScaledBitmap(
                    cropped,
                    (it * cropped.width).toInt(),
                    (it * cropped.height).toInt(),
                    /* filter = */ true
                )
            } ?: cropped
        }
        return null
    }

    /**
     * Builds the same white-on-black mask as getBitmapMask, then blurs it so the cut-out has a
     * soft edge.
     */
    fun cropBlurredMask(rectF: RectF): Bitmap? {
        if (!hasValidRect()) return null

        mBitmapResult?.let { bm ->
            // compute output size
            val targetW = bm.width * rectF.width() / rectExpand.width()
            val targetH = bm.height * rectF.height() / rectExpand.height()
            val out = Bitmap.createBitmap(targetW.toInt(), targetH.toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(out)

            val matrix = Matrix().apply {
                // Scale factor from display rect to original bitmap
                val scaleX = bm.width  / rectExpand.width()
                val scaleY = bm.height / rectExpand.height()
                postScale(scaleX, scaleY, rectF.left, rectF.top)
                // Shift so that we actually take from (rectF.left, rectF.top)
                postTranslate(-rectF.left, -rectF.top)
            }

            canvas.save()
            val paint = Paint()
            editMask?.let { bmDraw ->
                val outDraw =
                    Paint(Paint.ANTI_ALIAS_FLAG).apply {
                        color = Color.WHITE
                    }
                canvas.saveLayer(
                    null,
                    Paint()
                )
                canvas.drawRect(
                    RectF(
                        0f,
                        0f,
                        bmDraw.width.toFloat(),
                        bmDraw.height.toFloat()
                    ), outDraw
                )

                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                canvas.setMatrix(matrix)
                canvas.drawBitmap(
                    bmDraw,
                    0f,
                    0f,
                    paint
                )
                canvas.restore()
            }
            canvas.restore()

            // odd kernel size of about 15% of the larger side
            val blurSize = max(out.width, out.height) * 0.15
            // Example: a 400×300 output gives blurSize 60.0, so the kernel is 30*2+1 = 61, which
            // is always odd.
            val kernelSize = (blurSize / 2).toInt() * 2.0 + 1

            // convert to OpenCV Mat
            val src = Mat()
            Utils.bitmapToMat(out, src)

            val gray = Mat()
            // The mask is black and white, so a single gray channel holds all of it for the box
            // blur.
            Imgproc.cvtColor(src, gray, Imgproc.COLOR_RGBA2GRAY)

            val blurredMat = Mat()
            Imgproc.blur(
                gray,
                blurredMat,
                Size(kernelSize, kernelSize)
            )

            // The blurred mask itself becomes the alpha (painted = opaque, soft edge): the
            // composites cut the generated image with DST_IN, which keeps it where alpha is high.
            val maskMat = Mat()
            blurredMat.copyTo(maskMat)

            // Starts opaque white. insertChannel then overwrites channel 3 (alpha) with the
            // blurred gray, leaving colour white everywhere.
            val newMat = Mat(
                maskMat.rows(),
                maskMat.cols(),
                CvType.CV_8UC4,
                Scalar(
                        255.0,
                        255.0,
                        255.0,
                        255.0
                )
            )
            Core.insertChannel(maskMat, newMat, 3)

            // convert back to Android Bitmap
            val outputBitmap = Bitmap.createBitmap(
                newMat.cols(),
                newMat.rows(),
                Bitmap.Config.ARGB_8888
            )

            Utils.matToBitmap(newMat, outputBitmap)

            // scale if required
            return editorData?.scale?.let {
                val w = (outputBitmap.width * it).toInt()
                val h = (outputBitmap.height * it).toInt()
                Bitmap.createScaledBitmap(outputBitmap, w, h, true)
            } ?: outputBitmap
        }

        return null
    }

    /**
     * Ratio from rectExpand units to final output pixels. Example: scale 0.5, image 1000 wide and
     * rectExpand 500 wide give 1.0. With no image it is just the scale, or 1.
     */
    fun getScale(): Float {
        val scale = editorData?.scale ?: 1f

        return (mBitmapResult?.let { bitmap ->
            scale * bitmap.width / rectExpand.width()
        } ?: scale)
    }

    /**
     * Maps the expanded path rect from bitmap pixels back into rectExpand space. It shifts by
     * rectExpand's corner, then scales about that corner by rectExpand.width / bitmap.width across
     * and rectExpand.height / bitmap.height down, the inverse of the stroke mapping.
     */
    fun getRectMask(): RectF {
        val rectF = getRectPathDraw()
        mBitmapResult?.let { bitmap ->

            Matrix().apply {
                postTranslate(rectExpand.left, rectExpand.top)
                postScale(
                    rectExpand.width() / bitmap.width,
                    rectExpand.height() / bitmap.height,
                    rectExpand.left,
                    rectExpand.top
                )
                mapRect(rectF)
            }
        }
        return rectF
    }

    /**
     * Get Rect Original
     */
    fun getRectOriginal(): RectF {
        // Returns the view's own rectExpand, not a copy, so changes a caller makes to it move the
        // view's mapping too.
        val rectF = rectExpand
        return rectF
    }

    /**
     * Get Rect Erase: the expanded path rect made square and kept inside the image
     */
    fun getRectErase(): RectF {

        // Grows rectPath by a quarter of its size on each side. Example: 200×80 becomes 300×120.
        var rectClone = RectF(rectPath).apply {
            inset(-width() * 0.25f, -height() * 0.25f)
        }

        // Squares the rect by stretching the shorter side down or right. The 300×120 example
        // becomes 300×300, keeping its top-left corner.
        if (rectClone.width() > rectClone.height()) {
            rectClone.bottom = rectClone.width() + rectClone.top
        }
        if (rectClone.height() > rectClone.width()) {
            rectClone.right = rectClone.height() + rectClone.left
        }

        // Bounds are the bitmap's pixel rect when there is an image, and rectExpand otherwise.
        var minRect = RectF(rectExpand)

        mBitmapResult?.also {
            minRect = RectF(0f, 0f, it.width.toFloat(), it.height.toFloat())
        }

        // Each edge past the bounds shifts the rect back in while keeping its size, then clips it
        // if it is still too big. Example: top -20 and bottom 280 in an 800-high image become 0
        // and 300.
        if (rectClone.top < minRect.top) {
            rectClone.bottom += (minRect.top - rectClone.top)
            rectClone.top = minRect.top
            if (rectClone.bottom > minRect.bottom) rectClone.bottom = minRect.bottom
        }
        if (rectClone.bottom > minRect.bottom) {
            rectClone.top -= (rectClone.bottom - minRect.bottom)
            rectClone.bottom = minRect.bottom
            if (rectClone.top < minRect.top) {
                rectClone.top = minRect.top
            }
        }
        if (rectClone.left < minRect.left) {
            rectClone.right += (minRect.left - rectClone.left)
            rectClone.left = minRect.left
            if (rectClone.right > minRect.right) rectClone.right = minRect.right
        }
        if (rectClone.right > minRect.right) {
            rectClone.left -= (rectClone.right - minRect.right)
            rectClone.right = minRect.right
            if (rectClone.left < minRect.left) {
                rectClone.left = minRect.left
            }
        }

        return rectClone
    }

    /**
     * Get Rect Path Draw
     */
    fun getRectPathDraw(): RectF {

        // Unlike getRectErase, the grown rect keeps its aspect ratio; it is only shifted and
        // clipped into the bounds below.
        var rectClone = RectF(rectPath).apply {
            inset(-width() * 0.25f, -height() * 0.25f)
        }

        var minRect = RectF(rectExpand)

        mBitmapResult?.also {
            minRect = RectF(0f, 0f, it.width.toFloat(), it.height.toFloat())
        }

        if (rectClone.top < minRect.top) {
            rectClone.bottom += (minRect.top - rectClone.top)
            rectClone.top = minRect.top
            if (rectClone.bottom > minRect.bottom) rectClone.bottom = minRect.bottom
        }
        if (rectClone.bottom > minRect.bottom) {
            rectClone.top -= (rectClone.bottom - minRect.bottom)
            rectClone.bottom = minRect.bottom
            if (rectClone.top < minRect.top) {
                rectClone.top = minRect.top
            }
        }
        if (rectClone.left < minRect.left) {
            rectClone.right += (minRect.left - rectClone.left)
            rectClone.left = minRect.left
            if (rectClone.right > minRect.right) rectClone.right = minRect.right
        }
        if (rectClone.right > minRect.right) {
            rectClone.left -= (rectClone.right - minRect.right)
            rectClone.right = minRect.right
            if (rectClone.left < minRect.left) {
                rectClone.left = minRect.left
            }
        }


        return rectClone
    }

    /**
     * Has Valid Rect Path
     */
    fun hasValidRect(): Boolean {
        // rectPath starts empty and grows only by union when strokes are committed. Until then,
        // every export returns null.
        return rectPath.width() > 0 && rectPath.height() > 0
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first, so the mask and stroke appear above them.
        super.dispatchDraw(canvas)

        // The mask and live path share an offscreen layer, so an erase brush's DST_OUT clears mask
        // pixels only, not the children beneath.
        canvas.saveLayer(null, Paint())
        editMask?.let { bitmap ->

            val srcRect = Rect(0, 0, bitmap.width, bitmap.height)
            val dstRect = RectF(rectExpand)
            displayMatrix.mapRect(dstRect)
            canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint)
        }

        if (replaceMode == ReplaceMode.OUTLINE) {
            // In OUTLINE mode a faint fill under the traced line previews the area a closed loop
            // will fill.
            canvas.drawPath(path, outlinePaint)
        }
        canvas.drawPath(path, brushPaint)
        canvas.restore()

        // The dot is drawn outside the layer, so it stays visible even while erasing.
        if (showPoint) {
            canvas.drawPoint(livePoint.x, livePoint.y, livePointPaint)
        }
    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Fits the image to 5/6 of the view width and centres it. Example: view 1200×1600 with
        // image 1000×800 gives scale 1.0 and offsets 100 and 400. Without an image the fit stays
        // pending.
        if (pendingLayout) {
            mBitmapResult?.let { bm ->
                // compute fit-to-screen scale
                fitScale = w * 5 / 6f / bm.width
                displayMatrix.reset()
                displayMatrix.postScale(fitScale, fitScale)
                // center
                val dx = (w - bm.width * fitScale) / 2f
                val dy = (h - bm.height * fitScale) / 2f
                displayMatrix.postTranslate(dx, dy)
                pendingLayout = false
            }
        }
    }

    /**
     * Pointer distance when the second finger went down. Starting at 1 keeps the ratio defined
     * before any zoom.
     */
    private var zoomStartDistance = 1f

    private val pivotRect = RectF()

    /**
     * Point the zoom scales about, set when the second finger goes down.
     */
    private var zoomCenter: PointF = PointF()

    /**
     * Union of all committed stroke bounds in image pixels, padded by half the brush width.
     */
    var rectPath = RectF()

    /**
     * Space that editMask and the strokes are mapped from. Its size against the image's size sets
     * the pixel scale in every export.
     */
    var rectExpand = RectF()


    /**
     * Use touch event
     */

    override fun onTouchEvent(event: MotionEvent): Boolean {
        this.onTouchExpand?.invoke(
            event
        )

        when (event.action.and(
            MotionEvent.ACTION_MASK
        )) {

            // DRAG is set even when drawing is off, so a lift in that state still runs the commit
            // branch.
            MotionEvent.ACTION_DOWN -> {
                val touchX = event.x
                val touchY = event.y
                // when ever the user touches the screen
                // with the intention to start the drawing
                if (enableDraw) {
                    lastX = touchX
                    lastY = touchY

                    // since i have created an object of Path
                    // above, using it reference to the moveTo
                    // will allow us to use just that and using
                    // the onDraw function
                    path.moveTo(
                        touchX, touchY
                    )

                    livePoint.set(touchX, touchY)

                    // to do invalidate to do its work
                    invalidate()
                }

                actionMode = ActionMode.DRAG
            }

            MotionEvent.ACTION_MOVE -> {

                // Zoom scales relative to the pinch start and then clamps the resulting mask width
                // on screen.
                if (actionMode == ActionMode.ZOOM_WITH_TWO_FINGER) {
                    onTouchChild?.invoke(event)
                    mBitmapResult?.let { myBitmap ->
                        val translateX = event.x - touchDownX
                        val translateY = event.y - touchDownY
                        // two‐finger: scale
                        val newDist = pointerDistance(event)
                        // Ratio of the current pointer distance to the distance at pinch start.
                        // For example, 1.5 means the fingers spread by half.
                        val scale = newDist / zoomStartDistance

                        displayMatrix.set(savedMatrix)
                        // A trial copy predicts how wide rectExpand would be after this scale, so
                        // it can be clamped before displayMatrix is changed.
                        val copy = Matrix(savedMatrix)
                        val rect = RectF(rectExpand)
                        copy.mapRect(rect)
                        // scale around that center
                        copy.postScale(
                            scale,
                            scale,
                            pivotRect.centerX(),
                            pivotRect.centerY()
                        )

                        var newRect = RectF(rectExpand)
                        copy.mapRect(newRect)

                        // Integer math on the view width sets the limits. For a 1080-wide view the
                        // mask stays between 600 and 3600 pixels wide, and the ratio here is
                        // chosen so the width lands exactly on the limit.
                        var zoomResult = if (newRect.width() <= width * 5 / 6 * 2 / 3) {
                            width * 5 / 6 * 2 / 3 / rect.width()
                        } else if (newRect.width() >= width * 20 / 6) {
                            width * 20 / 6 / rect.width()
                        } else {
                            scale
                        }

                        // scale around that center
                        displayMatrix.postScale(
                            zoomResult,
                            zoomResult,
                            zoomCenter.x,
                            zoomCenter.y
                        )
                        // Pans by how far the first finger moved since the pinch began, on top of
                        // the scale.
                        displayMatrix.postTranslate(0f + translateX, 0f + translateY)
                        invalidate()
                    }

                } else {

                    // Returns without drawing while the path holds nothing, such as after a second
                    // finger or a cancel rewound it.
                    if (path.isEmpty) return true

                    // Mark the center live_point
                    val touchX = event.x
                    val touchY = event.y

                    if (enableDraw) {

//                         To reduce the set of points being fetched from the
//                         touch event, i have assumed that the next point needs
//                         to be atleast 4 pixels away from the previously
//                         recorded point for it to be considered a point of a
//                         path onto the screen. This will reduce the number of
//                         points that the path contains and reduce the drawing
//                         jitters.
                        if (abs(touchX - lastX) >= touchSlop ||
                            abs(touchY - lastY) >= touchSlop
                        ) {
                            showPoint = true
                            // using the quadTo method to create the path,
                            // this takes the x and y of where the user last
                            // touched the screen and the x and y of where the
                            // user is currently touching now and then creates
                            // a quad curve between those points and smoothens
                            // the corners of the drawing
                            path.quadTo(
                                lastX,
                                lastY,
                                (touchX + lastX) / 2,
                                (touchY + lastY) / 2
                            )

                            // the points is updated to the latest place
                            // where the user last touched the screen
                            lastX = touchX
                            lastY = touchY

                            livePoint.set(touchX, touchY)
                        }

                        // Redraws even when the move fell inside the slop, so the screen stays in
                        // step.
                        invalidate()
                    }
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                onTouchChild?.invoke(
                    event
                )
                // Records the pinch start and snapshots the matrix. The stroke in progress is
                // discarded, so a zoom never leaves a line behind.
                zoomStartDistance = pointerDistance(event)
                zoomCenter = pointerMidpoint(event)
                savedMatrix.set(displayMatrix)
                actionMode = ActionMode.ZOOM_WITH_TWO_FINGER
                touchDownX = event.x
                touchDownY = event.y
                showPoint = false
                path.rewind()
                invalidate()
                return super.onTouchEvent(event)
            }

            MotionEvent.ACTION_UP -> {

                if (enableDraw) {
                    showPoint = false
                    // user lifts finger → finalize drawing into editMask
                    if (!path.isEmpty) {
                        // quadTo ends each segment at a midpoint, so this closes the path at the
                        // last accepted point.
                        path.lineTo(lastX, lastY)
                        if (actionMode == ActionMode.DRAG) {
                            mBitmapResult?.let { image ->
                                // Create the new mask, sized to the image
                                val newMask = Bitmap.createBitmap(
                                    image.width,
                                    image.height,
                                    Bitmap.Config.ARGB_8888
                                )
                                val canvas = Canvas(newMask)



                                // Prepare paint with the current brush settings
                                val mPaint = Paint(brushPaint).apply {
                                    // On the mask the stroke is fully opaque, even though the
                                    // preview is half-transparent. Erase uses DST_OUT to remove
                                    // pixels copied from the old mask.
                                    xfermode = if (brushMode == BrushMode.ADD)
                                        PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
                                    else
                                        PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                                    alpha = 255
                                }

                                // The old mask is copied into the new bitmap first, so strokes
                                // accumulate. The previous bitmap itself is left untouched.
                                editMask?.let { existing ->
                                    canvas.drawBitmap(existing, 0f, 0f, Paint())
                                }

                                // Draw the user’s brush stroke on top
                                val inv = Matrix()
                                displayMatrix.invert(inv)
                                // Scale factor from display rect to original bitmap
                                val scaleX = image.width / rectExpand.width()
                                val scaleY = image.height / rectExpand.height()
                                // After the inverse display mapping, this maps p to (p -
                                // rectExpand corner) * image/rectExpand size, giving image pixels.
                                inv.postScale(
                                    scaleX,
                                    scaleY,
                                    rectExpand.left,
                                    rectExpand.top
                                )
                                inv.postTranslate(
                                    -rectExpand.left,
                                    -rectExpand.top
                                )

                                val boundsF = RectF()
                                path.computeBounds(
                                    boundsF,
                                    false
                                )

                                // Pads the bounds by half the stroke width, so rectPath covers the
                                // stroke's full thickness and not just its centre line.
                                boundsF.inset(
                                    -brushPaint.strokeWidth / 2,
                                    -brushPaint.strokeWidth / 2
                                )

                                inv.mapRect(boundsF)
                                rectPath.union(boundsF)

                                canvas.save()
                                canvas.setMatrix(inv)
                                // draw the user ’s stroke
                                if (replaceMode == ReplaceMode.OUTLINE) {
                                    // Fills the traced loop, so an outline selects its whole
                                    // interior.
                                    mPaint.style = Paint.Style.FILL_AND_STROKE
                                }

                                canvas.drawPath(
                                    path,
                                    mPaint
                                )
                                canvas.restore()

                                // Keep the mask inside the image bounds
                                val dstRectF = RectF(
                                    0f,
                                    0f,
                                    image.width.toFloat(),
                                    image.height.toFloat()
                                )

                                val outPaint =
                                    Paint(Paint.ANTI_ALIAS_FLAG).apply {
                                        style = Paint.Style.FILL
                                        color = Color.RED
                                    }
                                val maskCanvas = Paint()

                                maskCanvas.xfermode =
                                    PorterDuffXfermode(PorterDuff.Mode.DST_IN)

                                // The red rect, applied with DST_IN over the bitmap's full area,
                                // keeps mask pixels only where it covers.
                                canvas.saveLayer(
                                    null,
                                    maskCanvas
                                )
                                canvas.drawRect(
                                    dstRectF,
                                    outPaint
                                )
                                canvas.restore()

                                editMask = newMask
                                // Reset here only after a commit. An uncommitted path stays until
                                // the next rewind.
                                path.reset()
                                // Redraw
                                invalidate()
                            }
                        }
                        onFinishDraw?.invoke(
                            Unit
                        )
                    }
                }

                // Every lift ends the gesture, whether or not a stroke was committed.
                actionMode = ActionMode.NONE
            }

            // Falls back to DRAG so the remaining finger is treated as a draw gesture. A cancel
            // drops the stroke in progress, as a second finger does, so it never joins the next.
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_POINTER_UP -> {
                showPoint = false
                path.rewind()
                if (actionMode == ActionMode.ZOOM_WITH_TWO_FINGER) {
                    onTouchChild?.invoke(event)
                }
                actionMode = ActionMode.DRAG
                invalidate()
            }

            else -> return super.onTouchEvent(event)
        }

        return true
    }

    /**
     * Set default image
     */
    fun setDefault(rect: RectF) {
        // Stores a copy of the rect. The view is refitted only once it has a size; before that,
        // onSizeChanged does the fit. Once fitted, a later size change keeps the placement, as the
        // image layer does.
        rectExpand = RectF(rect)
        if (this.width != 0 && this.height != 0) {
            // compute fit-to-screen scale
            mBitmapResult?.let { bm ->
                fitScale = this.width * 5 / 6f / bm.width
                displayMatrix.reset()
                displayMatrix.postScale(fitScale, fitScale)
                // center
                val dx = (this.width - bm.width * fitScale) / 2f
                val dy = (this.height - bm.height * fitScale) / 2f
                displayMatrix.postTranslate(dx, dy)
                pendingLayout = false
            }
        }
    }

    /**
     * Set out brush
     */
    fun setWidthStroke(widthSize: Float) {
        // Only brushPaint changes. A later brushSize, brushMode or replaceMode change rebuilds it
        // from drawPaint or thinPaint and drops this width.
        brushPaint.strokeWidth = widthSize
        invalidate()
    }
}
