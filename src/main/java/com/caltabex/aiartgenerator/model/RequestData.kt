/*
 * A Serializable holder of one request's settings, with a default for every field.
 */
package com.caltabex.aiartgenerator.model

import java.io.Serializable

/**
 * Each new instance gets a random seed from 100000 to 999999999998, because Math.random() is below
 * 1 and toLong truncates.
 */
data class RequestData(
    var prompt: String = "",
    var strength: Float? = null,
    var scale: Float = 7.0f,
    var numInferenceSteps: Int = 20,
    var width: Int = 512,
    var height: Int = 512,
    var seed: Long = (Math.random() * (999999899999L)).toLong() + 100000L,
    var scheduler: String = "k_lms",
    var imageUpload: String? = null
) : Serializable
