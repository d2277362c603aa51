/*
 * Lays out a single VerticalSeekBar child inside a FrameLayout, either upright or turned by 90 or
 * 270 degrees. When the bar is rotated, onMeasure swaps its measured width and height, so the
 * wrapper reports the space the turned bar covers. onSizeChanged measures the child again for the
 * new size. A rotated bar gets a length equal to the inner height and is then turned and shifted
 * by layoutRotatedChild. An upright bar takes the inner height and is centered horizontally with a
 * left margin.
 */
package com.caltabex.aiartgenerator.ui.custom.seekbar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat

class VerticalSeekBarWrapper(context: Context?, attributeSet: AttributeSet?) :
    FrameLayout(context!!, attributeSet, 0) {

    /**
     * Only the first child counts: this is null when there are no children or when the first child
     * is not a VerticalSeekBar, and callers then skip their own sizing.
     */
    private val childSeekBar: VerticalSeekBar?
        get() = when (val childCount = childCount) {
            0 -> null
            else -> getChildAt(0) as? VerticalSeekBar
        }

    fun layoutRotatedChild(targetWidth: Int, targetHeight: Int) {
        val seekBar = childSeekBar ?: return
        val isLeftToRight =
            ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_LTR

        val rotationAngle = seekBar.getRotationAngle()
        val childWidth = seekBar.measuredWidth
        val childHeight = seekBar.measuredHeight
        val horizontalPadding = paddingRight + paddingLeft
        val verticalPadding = paddingBottom + paddingTop

        // Half of the inner width left over after the bar's thickness, used for centering: an
        // inner width of 100 and a thickness of 40 give 30.
        val childNewRight = (Math.max(0, targetWidth - horizontalPadding) - childHeight).toFloat() * 0.5f

        val layoutParams = seekBar.layoutParams
        val correctHeight = targetHeight - verticalPadding
        // The bar's length is set to the inner height, so after turning it spans the wrapper
        // vertically.
        layoutParams.width = Math.max(0, correctHeight)
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        seekBar.layoutParams = layoutParams

        // The pivot sits at the top-left corner in LTR, or at the bar's right end in RTL; the
        // translations below rely on this.
        seekBar.setPivotX(if (isLeftToRight) 0.0f else Math.max(0, correctHeight).toFloat());
        seekBar.setPivotY(0f);

        when (rotationAngle) {
            90 -> {
                // Turning 90 degrees about (0,0) moves the bar to x from -thickness to 0, so
                // shifting by the thickness plus childNewRight brings it to x 30..70 in the
                // example above.
                seekBar.rotation = 90f
                when {
                    isLeftToRight -> {
                        seekBar.translationX = childHeight + childNewRight
                        seekBar.translationY = 0f
                    }

                    else -> {
                        seekBar.translationX = -childNewRight
                        seekBar.translationY = childWidth.toFloat()
                    }
                }
            }

            270 -> {
                // Turning 270 degrees about (0,0) puts the bar at y from -length to 0; a
                // translationY of childWidth, which equals the length after the exact measure in
                // onSizeChanged, brings it back to start at y 0.
                seekBar.rotation = 270f
                when {
                    isLeftToRight -> {
                        seekBar.translationX = childNewRight
                        seekBar.translationY = childWidth.toFloat()
                    }

                    else -> {
                        seekBar.translationX = -(childHeight + childNewRight)
                        seekBar.translationY = 0f
                    }
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val childSeekBar = childSeekBar
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // When the width is exact, the default FrameLayout measure is used.
        if (childSeekBar != null && widthMode != MeasureSpec.EXACTLY) {
            val horizontalPadding = paddingRight + paddingLeft
            val verticalPadding = paddingBottom + paddingTop

            val finalWidthSpec =
                MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - horizontalPadding), widthMode)
            val finalHeightSpec =
                MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - verticalPadding), heightMode)
            val isRotated = childSeekBar?.isRotated() == true

            val childWidth: Int
            val childHeight: Int

            if (isRotated) {
                // For a rotated bar, the height spec bounds its length and the measured sizes are
                // swapped back, so a bar measuring 400 x 40 makes the wrapper 40 wide and 400 tall
                // before padding.
                childSeekBar.measure(finalHeightSpec, finalWidthSpec)
                childWidth = childSeekBar.measuredHeight
                childHeight = childSeekBar.measuredWidth
            } else {
                childSeekBar.measure(finalWidthSpec, finalHeightSpec)
                childWidth = childSeekBar.measuredWidth
                childHeight = childSeekBar.measuredHeight
            }

            // A child state of 0 adds no too-small flag to the result.
            val resolvedWidth = resolveSizeAndState(
                childWidth + horizontalPadding,
                widthMeasureSpec,
                0
            )
            val resolvedHeight = resolveSizeAndState(
                childHeight + verticalPadding,
                heightMeasureSpec,
                0
            )

            setMeasuredDimension(resolvedWidth, resolvedHeight)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (childSeekBar?.isRotated() == true) {
            childSeekBar?.let { seekBar ->
                val horizontalPadding = paddingRight + paddingLeft
                val verticalPadding = paddingBottom + paddingTop

                // This measure must run before layoutRotatedChild, which reads the bar's measured
                // width and height.
                val baseWidthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(Math.max(0, h - verticalPadding), MeasureSpec.EXACTLY)
                val baseHeightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(Math.max(0, w - horizontalPadding), MeasureSpec.AT_MOST)

                seekBar.measure(baseWidthMeasureSpec, baseHeightMeasureSpec)
            }

            layoutRotatedChild(w, h)
            super.onSizeChanged(w, h, oldw, oldh)
        } else {
            childSeekBar?.let { seekBar ->
                val horizontalPadding = paddingRight + paddingLeft
                val verticalPadding = paddingBottom + paddingTop

                (seekBar.layoutParams as LayoutParams).apply {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = Math.max(0, h - verticalPadding)
                    seekBar.layoutParams = this
                }

                // Passing the UNSPECIFIED mode constant as a whole spec gives an unspecified spec
                // of size 0, so the bar reports its unconstrained width.
                seekBar.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
                // Natural width, taken before the constrained measure below
                val measuredWidth = seekBar.measuredWidth
                val baseWidthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(Math.max(0, w - horizontalPadding), MeasureSpec.AT_MOST)
                val baseHeightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(Math.max(0, h - verticalPadding), MeasureSpec.EXACTLY)

                seekBar.measure(baseWidthMeasureSpec, baseHeightMeasureSpec)

                (seekBar.layoutParams as LayoutParams).apply {
                    gravity = Gravity.TOP or Gravity.START
                    // Centers the bar in the inner width: w 120, no padding and a bar width of 40
                    // give a margin of 40; a bar wider than the inner width gives a negative
                    // margin.
                    leftMargin = (Math.max(0, w - horizontalPadding) - measuredWidth) / 2
                    seekBar.layoutParams = this
                }
            }

            super.onSizeChanged(w, h, oldw, oldh)
        }
    }
}
