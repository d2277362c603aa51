/*
 * NONE comes first, so ordinal 0 marks no drag, and the four edges follow.
 */
package com.caltabex.aiartgenerator.utils

/** The edge of the expand frame being dragged, NONE when no edge is held. */
enum class ExpandType {
    NONE,
    TOP,
    LEFT,
    RIGHT,
    BOTTOM
}
