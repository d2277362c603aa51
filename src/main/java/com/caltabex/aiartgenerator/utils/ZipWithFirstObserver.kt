/*
 * Pairs each incoming value with source's current value, the incoming one first, and sets the pair
 * on result.
 */
package com.caltabex.aiartgenerator.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

internal class ZipWithFirstObserver(
    private val source: LiveData<Any>,
    private val result: MediatorLiveData<Pair<Any, Any>>
) : Function1<Any?, Unit> {

    override fun invoke(v1: Any?) {
        // Nothing is emitted while either value is null.
        if (v1 != null && source.value != null) {
            result.value = Pair(v1, source.value!!)
        }
    }
}
