/*
 * Provides shared behaviour for read-only lists: equality, hashing and index searches walk the
 * elements in order through iterators. Plain iteration, list iteration and sublists are handed to
 * ReadOnlyIterator, ReadOnlyListIterator and SubListView, each built over this same list.
 */
package app.collections

import base.ReadOnlyIterator

abstract class ReadOnlyList<E>: AbstractCollectionBase<E>(), List<E> {
    companion object {
        private const val maxArraySize = Int.MAX_VALUE - 8

        /**
         * Folds elements in iteration order as h = h * 31 + elementHash, starting at 1, with null
         * counting as 0. For example, [2, 3] gives (1 * 31 + 2) * 31 + 3 = 1026, so the order of
         * elements changes the result, and overflow wraps silently.
         */
        internal fun hashCodeOrdered(collection: Collection<*>): Int {
            var hashCode = 1
            for (element in collection) {
                hashCode = hashCode * 31 + (element?.hashCode() ?: 0)
            }
            return hashCode
        }

        /**
         * Sizes are compared first so the lockstep loop never calls next() past the end of the
         * second iterator; elements match with ==, so two nulls count as equal.
         */
        internal fun equalsOrdered(collection: Collection<*>, other: Collection<*>): Boolean {
            if (collection.size != other.size) return false
            val thisIterator = collection.iterator()
            val thatIterator = other.iterator()

            while (thisIterator.hasNext()) {
                if (thisIterator.next() != thatIterator.next()) return false
            }

            return true
        }
    }

    // Secondary constructor; the argument is not used
    constructor(marker: Int) : this()

    /**
     * Any List with equal elements in the same order is equal, whatever its class, which agrees
     * with the ordered hashCode below.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is List<*> && equalsOrdered(this, other)

    override fun hashCode(): Int = hashCodeOrdered(this)

    override fun indexOf(element: E): Int {
        for ((index, entry) in this.withIndex()) {
            if (entry == element)
                return index
        }
        return -1
    }

    override fun iterator(): Iterator<E> = ReadOnlyIterator(this, 0)

    /**
     * After previous() returns a match, nextIndex() is that element's own index; for example, a
     * match on the last of 3 elements yields 2.
     */
    override fun lastIndexOf(element: E): Int {
        val iterator = listIterator(size)
        while (iterator.hasPrevious()) {
            if (iterator.previous() == element) {
                return iterator.nextIndex()
            }
        }
        return -1
    }

    override fun listIterator(): ListIterator<E> = ReadOnlyListIterator(this, 0)

    override fun listIterator(index: Int): ListIterator<E> = ReadOnlyListIterator(this, index)

    override fun subList(fromIndex: Int, toIndex: Int): List<E> = SubListView(this, fromIndex, toIndex)
}
