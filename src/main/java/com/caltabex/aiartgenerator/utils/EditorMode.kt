/*
 * Ordinals run from 0 to 3, from AI_ERASE to AI_UPSCALE, in declaration order.
 */
package com.caltabex.aiartgenerator.utils

/** The AI editor tool in use (erase, replace from a prompt, expand, upscale). */
enum class EditorMode {
    AI_ERASE,
    AI_REPLACE,
    AI_EXPAND,
    AI_UPSCALE
}
