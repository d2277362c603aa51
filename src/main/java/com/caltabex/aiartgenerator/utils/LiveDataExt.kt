/*
 * Zips two LiveData by feeding both into one MediatorLiveData. Each source goes through an
 * observer that keeps the opposite source and the result, so it can build the pair.
 */
package com.caltabex.aiartgenerator.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * Pairs this LiveData with [other]: whenever either emits a non-null value while the other holds
 * one, emits (this value, other value), each side's latest (ZipWithFirstObserver / ZipWithSecondObserver).
 */
@Suppress("UNCHECKED_CAST")
fun <A, B> LiveData<A>.combineLatest(other: LiveData<B>): LiveData<Pair<A, B>> {
    val result = MediatorLiveData<Pair<Any, Any>>()
    val first = ZipWithFirstObserver(other as LiveData<Any>, result)
    val second = ZipWithSecondObserver(this as LiveData<Any>, result)
    // Values of this go to first, which holds other; values of other go to second, which holds
    // this.
    result.addSource(this, Observer { first(it) })
    result.addSource(other, Observer { second(it) })
    return result as LiveData<Pair<A, B>>
}
