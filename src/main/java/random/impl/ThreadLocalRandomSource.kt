/*
 * Draws random numbers from the calling thread's ThreadLocalRandom.
 */
package random.impl

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Random source backed by ThreadLocalRandom.
 */
class ThreadLocalRandomSource : y4.a_2() {
    override fun d(bound: Int): Int {
        // Yields 0 up to bound exclusive; bound must exceed 0.
        return ThreadLocalRandom.current().nextInt(0, bound)
    }

    override fun e(): Random {
        return ThreadLocalRandom.current()
    }
}
