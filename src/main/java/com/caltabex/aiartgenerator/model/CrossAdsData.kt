/*
 * The banner and popup ad flags, both defaulting to false in the Kotlin constructor.
 */
package com.caltabex.aiartgenerator.model

data class CrossAdsData(
  val banner: Boolean = false,
  val popup: Boolean = false
)
