/*
 * Declaration order is size order, so comparing ordinals compares sizes: R_720P < R_1080P < R_2K.
 */
package com.caltabex.aiartgenerator.utils

/**
 * Output size tiers of a result, smallest first (the upscale dialog reads ordinal 2 as 2K).
 * [value] is what the upscale request sends as `upscale`.
 */
enum class Resolution(val value: String) {
    R_720P("720p"),
    R_1080P("1080p"),
    R_2K("2k")
}
