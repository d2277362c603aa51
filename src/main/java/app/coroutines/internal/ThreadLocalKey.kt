/*
 * Data class key: two keys are equal when their thread locals are equal.
 */
package app.coroutines.internal

import kotlin.coroutines.CoroutineContext

data class ThreadLocalKey(
    private val threadLocal: ThreadLocal<*>,
) : CoroutineContext.Key<CoroutineContext.Element>
