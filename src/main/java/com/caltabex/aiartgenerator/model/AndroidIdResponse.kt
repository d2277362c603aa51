/*
 * A serializable response carrying a single valid flag.
 */
package com.caltabex.aiartgenerator.model

import java.io.Serializable

data class AndroidIdResponse(
  val valid: Boolean
) : Serializable
