/*
 * The suppression lets this file build CombinedContext, which the standard library does not make
 * public. Each instance runs one fixed branch chosen by kind. The string branch needs a String
 * accumulator, the other a CoroutineContext, and both cast the second argument to a context
 * element.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines.context

import kotlin.coroutines.CombinedContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Fold operations over coroutine context elements: kind 0 joins the elements into a
 * comma-separated string, any other kind adds an element to the accumulated context
 * while keeping the continuation interceptor last.
 */
class ContextCombiner(private val kind: Int) :
    (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?
    ): Any? {
        when (kind) {
            0 -> {
                val acc = p1 as String
                val element = p2 as CoroutineContext.Element
                // The empty accumulator gives the first element alone, so joining A then B gives
                // "A", then "A, B".
                return if (acc.isEmpty())
                    element.toString() else
                    acc + ", " + element
            }

            else -> {
                val accumulated = p1 as CoroutineContext
                val element = p2 as CoroutineContext.Element
                var result: CoroutineContext = element
                // Dropping the element's key first replaces any element with the same key instead
                // of keeping both.
                val removed = accumulated.minusKey(element.key)
                // If nothing else remains, the element alone is the result.
                if (removed !== EmptyCoroutineContext) {
                    val interceptor = removed[ContinuationInterceptor]
                    if (interceptor == null) {
                        result = CombinedContext(removed, element)
                    } else {
                        // If the added element is itself an interceptor, its key already removed
                        // the old one, so this branch is skipped and it lands last through the
                        // plain combine.
                        val left = removed.minusKey(ContinuationInterceptor)
                        if (left === EmptyCoroutineContext) {
                            result = CombinedContext(element, interceptor)
                        } else {
                            // Example: accumulated [A, I] plus B leaves left = A and gives ((A,
                            // B), I).
                            result = CombinedContext(CombinedContext(left, element), interceptor)
                        }
                    }
                }
                return result
            }
        }
    }
}
