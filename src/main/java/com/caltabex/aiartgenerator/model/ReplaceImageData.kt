/*
 * Holds the bitmaps and rectangles for one replace or expand operation in mutable fields. Callers
 * fill the fields, check isValid or isValidForExpand before use, and call clear to reset.
 */
package com.caltabex.aiartgenerator.model

import android.graphics.Bitmap
import android.graphics.RectF

class ReplaceImageData(
    //bitmap gốc để mà làm
    var mBitmapRectOriginalReplace: Bitmap? = null,
    //bitmap mask
    var mBitmapRectMaskReplace: Bitmap? = null,
    // bitmap giua mask h va bitmap goc
    var mBitmapRectOriginalMaskReplace: Bitmap? = null,
    //bitmap gốc
    var mBitmapOriginal: Bitmap? = null,
    var mRectMask: RectF = RectF(),
    var mRectOriginal: RectF = RectF(),
    var mRectExpand: RectF = RectF(),
    var scale: Float = 1.0f,
    // chiều rộng mở rộng
    var widthExpand: Float = 0f
) {
    /**
     * Drops the bitmap references and assigns fresh empty rects, but leaves scale and widthExpand
     * at their current values.
     */
    fun clear() {
        mBitmapRectOriginalReplace = null
        mBitmapRectMaskReplace = null
        mBitmapRectOriginalMaskReplace = null
        mBitmapOriginal = null
        mRectMask = RectF()
        mRectOriginal = RectF()
        mRectExpand = RectF()
    }

    fun isValid(): Boolean {
        return mBitmapRectOriginalReplace != null && mBitmapRectMaskReplace != null
                && mBitmapRectOriginalMaskReplace != null && mBitmapOriginal != null
    }

    /**
     * Unlike isValid, this does not require mBitmapRectOriginalMaskReplace.
     */
    fun isValidForExpand(): Boolean {
        return mBitmapRectOriginalReplace != null && mBitmapRectMaskReplace != null && mBitmapOriginal != null
    }
}
