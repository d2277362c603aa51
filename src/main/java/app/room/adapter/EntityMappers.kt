/*
 * Converts between the stored row and the result and history models. The two entity readers map
 * field for field. Only writing fills in a blank theme prompt and sets createAt and updateAt to
 * the same time.
 */
package app.room.adapter

import com.caltabex.aiartgenerator.model.HistoryData
import com.caltabex.aiartgenerator.model.ResultData

/** The row stored for a result; flags become 0/1 and a missing strength 0. */
fun ResultData.toEntity(time: Long = System.currentTimeMillis()) = AIArtEntity(
    id = id,
    parentId = parentId,
    prompt = prompt,
    promptTheme = "",
    negativePrompt = negativePrompt,
    scale = scale,
    step = step,
    width = width,
    height = height,
    seed = seed,
    seedRandom = if (seedRandom) 1 else 0,
    modelName = modelName,
    shouldActiveToken = if (shouldActiveToken) 1 else 0,
    inputImage = inputImage,
    strength = strength ?: 0f,
    themeId = themeId,
    scheduler = scheduler,
    createAt = time,
    updateAt = time,
    imagePath = imagePath,
    isRatioOriginal = if (isRatioOriginal) 1 else 0
)

/**
 * Reads a row back as a result and drops promptTheme, createAt and updateAt. A result written with
 * a null strength comes back with 0, since toEntity stores null as 0 and nothing turns it back
 * into null.
 */
fun AIArtEntity.toResultData() = ResultData(
    id = id,
    parentId = parentId,
    prompt = prompt,
    negativePrompt = negativePrompt,
    scale = scale,
    step = step,
    width = width,
    height = height,
    seed = seed,
    seedRandom = seedRandom == 1,
    scheduler = scheduler,
    modelName = modelName,
    shouldActiveToken = shouldActiveToken == 1,
    inputImage = inputImage,
    strength = strength,
    themeId = themeId,
    imagePath = imagePath,
    isRatioOriginal = isRatioOriginal == 1
)

/** One "Your Arts" card; the integer flags count as true only when equal to 1. */
fun AIArtEntity.toHistoryData() = HistoryData(
    id = id,
    parentId = parentId,
    prompt = prompt,
    negativePrompt = negativePrompt,
    scale = scale,
    step = step,
    width = width,
    height = height,
    seed = seed,
    seedRandom = seedRandom == 1,
    scheduler = scheduler,
    modelName = modelName,
    shouldActiveToken = shouldActiveToken == 1,
    inputImage = inputImage,
    strength = strength,
    themeId = themeId,
    imagePath = imagePath,
    isRatioOriginal = isRatioOriginal == 1
)
