/*
 * One feed image with full and small sources, its prompt, size, seed and model.
 */
package com.caltabex.aiartgenerator.model

/**
 * Width and height default to 0; seed is a String here.
 */
data class FeedData(
    val src: String = "",
    val srcSmall: String = "",
    val prompt: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val seed: String = "",
    val model: String = "",
)
