package com.caltabex.aiartgenerator.model

import java.io.Serializable

/**
 * One generated image: its file is `app_<parentId>/<id>.png` (results of one generation share
 * parentId and form a strip). Passed through Bundles as RESULT_DATA, so it stays Serializable.
 * The fields follow HistoryData, which is built from it field by field; inputImage names the
 * kept input picture (a file in the same directory, or a content:// uri).
 */
data class ResultData(
    var id: String = "",
    var parentId: String = "",
    var prompt: String = "",
    var negativePrompt: String = "",
    var scale: Float = 7f,
    var step: Int = 20,
    var width: Int = 3,
    var height: Int = 4,
    var seed: Long = 1L,
    var seedRandom: Boolean = true,
    var scheduler: String = "euler_a",
    var modelName: String = "",
    var shouldActiveToken: Boolean = true,
    var inputImage: String = "",
    var strength: Float? = null,
    var themeId: String = "",
    var isSelected: Boolean = false,
    var imagePath: String = "",
    var isRatioOriginal: Boolean = false,
) : Serializable
