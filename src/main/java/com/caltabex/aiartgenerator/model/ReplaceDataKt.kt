/*
 * JvmName sets the class name Java callers use for this ReplaceData JSON extension.
 */
@file:JvmName("ReplaceDataKt")

package com.caltabex.aiartgenerator.model

import com.google.gson.Gson

fun ReplaceData.convertDataToJson(): String {
    return Gson().toJson(this).toString()
}
