/*
 * Pairs each incoming value with source's current value, source's value first, and sets the pair
 * on result.
 */
package com.caltabex.aiartgenerator.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

internal class ZipWithSecondObserver(
    private val source: LiveData<Any>,
    private val result: MediatorLiveData<Pair<Any, Any>>
) : Function1<Any?, Unit> {

    override fun invoke(v2: Any?) {
        // Nothing is emitted while either value is null.
        if (v2 != null && source.value != null) {
            result.value = Pair(source.value!!, v2)
        }
    }
}
