/*
 * JvmName fixes the Java-facing class name of this top-level function.
 */
@file:JvmName("UpscaleDataKt")

package com.caltabex.aiartgenerator.model

import com.google.gson.Gson

fun UpscaleData.convertDataToJson(): String {
    // For a default instance Gson writes {"prompt":"","upscale":"4k"}.
    return Gson().toJson(this).toString()
}
