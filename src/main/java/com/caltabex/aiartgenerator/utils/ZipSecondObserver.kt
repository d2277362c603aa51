package com.caltabex.aiartgenerator.utils

import androidx.lifecycle.MediatorLiveData
import kotlin.jvm.internal.Ref

/**
 * Stores the new value and emits a pair, with the other source's value first,
 * once the other source has also delivered a value.
 */
internal class ZipSecondObserver(
    private val firstReady: Ref.BooleanRef,
    private val firstValue: Ref.ObjectRef<Any?>,
    private val secondReady: Ref.BooleanRef,
    private val secondValue: Ref.ObjectRef<Any?>,
    private val result: MediatorLiveData<Pair<Any, Any>>
) : Function1<Any?, Unit> {

    /**
     * v2 goes into firstValue; the stored secondValue becomes the pair's first element.
     */
    override fun invoke(v2: Any?) {
        firstReady.element = true
        firstValue.element = v2

        if (secondReady.element) {
            // If either value is null, this returns before the flags are cleared, so both stay
            // set.
            result.value = Pair(secondValue.element ?: return, v2 ?: return)
            secondReady.element = false
            firstReady.element = false
        }
    }
}
