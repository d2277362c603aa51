/*
 * Shows a brush preview as one point at the view's centre, with stroke width from brushSize and
 * colour from brushMode; paint must be assigned before either property is set, since both setters
 * write to it and redraw.
 */
package app.editor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.utils.BrushMode

class BrushPreviewView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    lateinit var paint: Paint

    var brushSize = 0f
        set(value) {
            field = value
            paint.strokeWidth = value
            invalidate()
        }
    var brushMode: BrushMode? = null
        set(value) {
            field = value
            // ADD picks the draw colour; any other mode, null included, picks the restore colour.
            paint.color =
                if (value == BrushMode.ADD) ContextCompat.getColor(context, R.color.color_draw_path_editor) else ContextCompat.getColor(
                    context,
                    R.color.color_restore_path_editor
                )
            invalidate()
        }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        canvas.drawPoint(width / 2f, height / 2f, paint)
    }
}
