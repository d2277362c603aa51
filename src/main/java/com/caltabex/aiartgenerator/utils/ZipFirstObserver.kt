package com.caltabex.aiartgenerator.utils

import androidx.lifecycle.MediatorLiveData
import kotlin.jvm.internal.Ref

/**
 * Stores the new value and emits a pair once the other source has also delivered a value.
 */
internal class ZipFirstObserver(
    private val firstReady: Ref.BooleanRef,
    private val firstValue: Ref.ObjectRef<Any?>,
    private val secondReady: Ref.BooleanRef,
    private val secondValue: Ref.ObjectRef<Any?>,
    private val result: MediatorLiveData<Pair<Any, Any>>
) : Function1<Any?, Unit> {
    /**
     * Emits only when both stored values are non-null; otherwise v1 is kept and waits.
     */
    override fun invoke(v1: Any?) {
        firstReady.element = true
        firstValue.element = v1
        if (secondReady.element && v1 != null && secondValue.element != null) {
            result.value = Pair(v1, secondValue.element!!)
            // Clearing both flags means the next pair needs a fresh value from each source.
            firstReady.element = false
            secondReady.element = false
        }
    }
}
