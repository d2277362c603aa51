/*
 * Wraps a single keyword name in a data class whose name defaults to empty.
 */
package com.caltabex.aiartgenerator.model

data class KeywordData(
    val name: String = "",
    )
