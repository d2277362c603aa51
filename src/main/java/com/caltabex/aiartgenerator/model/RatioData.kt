/*
 * Describes a ratio option, defaulting to 1:1; imageId is required and only isSelected is mutable.
 */
package com.caltabex.aiartgenerator.model

import java.io.Serializable

data class RatioData(
    val name: String = "",
    val nameValue: String = "",
    val imageId: Int,
    val ratioWidth: Int = 1,
    val ratioHeight: Int = 1,
    val isOriginal: Boolean = false,
    var isSelected: Boolean = false
) : Serializable
