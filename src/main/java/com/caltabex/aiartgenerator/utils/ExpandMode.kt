/*
 * Two constants that pick how the expand frame and the image relate.
 */
package com.caltabex.aiartgenerator.utils

/** Expand frame: moved by hand (MANUAL), or the image zoomed out inside a fixed frame (ZOOM_OUT). */
enum class ExpandMode {
    MANUAL,
    ZOOM_OUT
}
