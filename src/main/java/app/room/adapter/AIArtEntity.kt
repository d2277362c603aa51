/*
 * Immutable record whose 21 properties line up by position and type with the AIArtEntity table's
 * columns; step, seedRandom and inputImage sit where numInferenceSteps, randomSeed and imageUpload
 * do.
 */
package app.room.adapter

data class AIArtEntity(
    val id: String,
    val parentId: String,
    val prompt: String,
    val promptTheme: String,
    val negativePrompt: String,
    val scale: Float,
    val step: Int,
    val width: Int,
    val height: Int,
    val seed: Long,
    val seedRandom: Int,
    val modelName: String,
    val shouldActiveToken: Int,
    val inputImage: String,
    val strength: Float,
    val themeId: String,
    val scheduler: String,
    val createAt: Long,
    val updateAt: Long,
    val imagePath: String,
    val isRatioOriginal: Int
)
