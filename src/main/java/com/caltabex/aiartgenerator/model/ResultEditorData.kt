/*
 * Holds an editor image state as encoded bytes and decodes a Bitmap only on demand through the
 * extension functions below, so every call decodes afresh and returns a new Bitmap. As a data
 * class holding ByteArrays and a mutable RectF, copy() shares those arrays and the rect, and
 * equals compares the arrays by reference.
 */
package com.caltabex.aiartgenerator.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF

/**
 * One image state of the AI editor (a loaded photo or one AI result), kept as JPEG bytes:
 * [cacheResult] the working image (at most 2480 px), [previewBitmap] a small copy (at most 512 px),
 * [byteArrayFull] the image at full size. [scale] = full width / working width, so rects taken on
 * the working image times [scale] address the full image. [rectExpand] is the image's frame in
 * working-image pixels.
 */
data class ResultEditorData(
    var cacheResult: ByteArray? = null,
    var previewBitmap: ByteArray? = null,
    var byteArrayFull: ByteArray? = null,
    var rectExpand: RectF = RectF(),
    var scale: Float = 1f,
    var isSelected: Boolean = false,
    var isSuccess: Boolean = false,
    /** Marks a state that has been committed (applied) on the edit-image screen. */
    var original: Boolean = false,
)

/**
 * Null bytes give null, and so do bytes that BitmapFactory cannot decode.
 */
private fun ByteArray?.toBitmapOrNull(): Bitmap? =
    this?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }

/** The working image the editor views draw and mask (the ≤2480 px copy), null if it can't be decoded. */
fun ResultEditorData.bitmapPreview(): Bitmap? = cacheResult.toBitmapOrNull()

/** The image at full size (falls back to the working image when no full copy is kept). */
fun ResultEditorData.bitmap(): Bitmap? = byteArrayFull.toBitmapOrNull() ?: cacheResult.toBitmapOrNull()
