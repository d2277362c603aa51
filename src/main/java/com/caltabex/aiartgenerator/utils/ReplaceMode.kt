/*
 * There are just two constants, and BRUSH is first, with ordinal 0.
 */
package com.caltabex.aiartgenerator.utils

/** How the mask is drawn: BRUSH strokes, or an OUTLINE (lasso) that is filled. */
enum class ReplaceMode {
    BRUSH,
    OUTLINE
}
