package com.caltabex.aiartgenerator.ui.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * easy way to achieve "hole" effect in a ui element:
 * - draw everything you want on canvas of mBackgroundBitmap
 * - using the paint to clear text/foreground drawable from the background bitmap
 */
class CustomButtonSave(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    /**
     * Both bitmaps match the view size (at least 1 px a side) and stay null until the first
     * onSizeChanged.
     */
    private var contentBitmap: Bitmap? = null
    private var contentCanvas: Canvas = Canvas()
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var mBackground: Drawable? = null
    var mBackgroundBitmap: Bitmap? = null
    var mBackgroundCanvas: Canvas? = null

    var mSetBoundsOnSizeAvailable: Boolean = false

    init {
        paint = Paint()
        // DST_OUT erases the destination wherever the text has alpha, so the label becomes a
        // see-through hole in the background.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

        // Under DST_OUT only the text's alpha counts, so any opaque colour cuts the same hole.
        setTextColor(Color.BLACK)

        // super skips the override, so mBackground stays unset and the platform background is
        // transparent; onDraw paints the real one.
        super.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onDraw(canvas: Canvas) {
        // clear the last frame, then draw the background drawable onto the background bitmap
        mBackgroundCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        mBackground?.draw(mBackgroundCanvas!!)

        // clear the text canvas
        contentCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR)
        // Text goes to the offscreen bitmap, which is then used as the eraser mask.
        super.onDraw(contentCanvas)

        mBackgroundCanvas?.drawBitmap(contentBitmap!!, 0f, 0f, paint)

        canvas.drawBitmap(mBackgroundBitmap!!, 0f, 0f, null)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A bitmap needs at least 1 px a side; a collapsed view (0 wide or high) gets that.
        mBackgroundBitmap = Bitmap.createBitmap(w.coerceAtLeast(1), h.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        mBackgroundCanvas = Canvas(mBackgroundBitmap!!)
        contentBitmap = Bitmap.createBitmap(w.coerceAtLeast(1), h.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        contentCanvas = Canvas(contentBitmap!!)

        // Applies the bounds that setBackgroundDrawable put off because the view had no size yet,
        // and keeps a background without its own size (-1, as for a ColorDrawable) filling the view.
        if (mSetBoundsOnSizeAvailable || mBackground?.intrinsicWidth == -1 || mBackground?.intrinsicHeight == -1) {
            mBackground?.setBounds(0, 0, w, h)
            mSetBoundsOnSizeAvailable = false
        }
    }

    override fun setBackgroundColor(color: Int) {
        setBackgroundDrawable(ColorDrawable(color))
    }

    override fun setBackgroundDrawable(drawable: Drawable?) {
        mBackground = drawable

        var width = drawable?.intrinsicWidth ?: 0
        var height = drawable?.intrinsicHeight ?: 0

        // A size of -1, as for a ColorDrawable, means no intrinsic size, so the drawable fills the
        // view instead.
        if (width == -1 || height == -1) {
            width = getWidth()
            height = getHeight()
        }

        if (width == 0 || height == 0) {
            mSetBoundsOnSizeAvailable = true
        } else {
            mBackground?.setBounds(0, 0, width, height)
            invalidate()
        }

    }

}
