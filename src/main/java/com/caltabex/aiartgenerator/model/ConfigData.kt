/*
 * A config wrapper whose ad flags are read from the JSON key anime-filter.
 */
package com.caltabex.aiartgenerator.model

import com.google.gson.annotations.SerializedName

data class ConfigData(
  @SerializedName("anime-filter")
  val data: CrossAdsData
)
