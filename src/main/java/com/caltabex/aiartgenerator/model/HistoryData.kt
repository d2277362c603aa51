/*
 * Carries one generation record as a Serializable data class: the prompt and sampling settings,
 * the input and output image references, and the selection and delete flags.
 */
package com.caltabex.aiartgenerator.model

import java.io.Serializable

/**
 * Every property has a default, so a record can be built with no arguments; strength is the only
 * nullable property and starts as null.
 */
data class HistoryData (
    var id: String = "",
    val parentId: String = "",
    var prompt: String = "",
    var negativePrompt: String = "",
    var scale: Float = 7f,
    var step: Int = 20,
    var width: Int = 512,
    var height: Int = 512,
    var seed: Long = 222,
    var seedRandom: Boolean = false,
    var scheduler: String = "",
    var modelName: String = "",
    var shouldActiveToken: Boolean = false,
    var inputImage: String = "",
    var strength: Float? = null,
    var themeId: String = "",
    var isSelected: Boolean = false,
    var isDeleteState: Boolean = false,
    var encodeBitmap: String = "",
    var imagePath: String = "",
    var isRatioOriginal: Boolean = false,
): Serializable
