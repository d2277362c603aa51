/*
 * Extension functions that serialize a RequestData to JSON, either as an AIArtRequestData body or
 * as a Payload that also carries issued-at and expiry times. Both apply the same strength
 * conversion.
 */
@file:JvmName("AIArtRequestDataKt")

package com.caltabex.aiartgenerator.model

import com.google.gson.Gson
import java.util.Calendar

fun RequestData.convertDataToJson(): String {
  val gson = Gson()
  // strength becomes 1 minus strength/100, and a null strength stays null.
  return gson.toJson(
    AIArtRequestData(
      prompt = prompt,
      strength = strength?.let { 1f - (it / 100) },
      scale = scale,
      numInferenceSteps = numInferenceSteps,
      width = width,
      height = height,
      seed = seed,
      scheduler = scheduler
    )
  )
}

fun RequestData.getDataToPayload(): String {
  val gson = Gson()
  // Current time in whole epoch seconds.
  val currentTime = Calendar.getInstance().timeInMillis / 1000
  // iat is set 90 seconds in the past and exp 180 seconds after iat, so a now of 1000 gives iat
  // 910 and exp 1090.
  val startTime = currentTime - 90
  return gson.toJson(
    Payload(
      prompt = prompt,
      strength = strength?.let { 1f - (it / 100) },
      scale = scale,
      numInferenceSteps = numInferenceSteps,
      width = width,
      height = height,
      seed = seed,
      scheduler = scheduler,
      iat = startTime,
      exp = startTime + 180
    )
  )
}
