package app.coroutines.internal

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

abstract class ListNode(prev: ListSegment?) {
    companion object {
        @JvmField
        val nextUpdater: AtomicReferenceFieldUpdater<ListNode, Any> = AtomicReferenceFieldUpdater.newUpdater(
            ListNode::class.java,
            Any::class.java,
            "_next\$volatile"
        )
        @JvmField
        val prevUpdater: AtomicReferenceFieldUpdater<ListNode, Any> = AtomicReferenceFieldUpdater.newUpdater(
            ListNode::class.java,
            Any::class.java,
            "_prev\$volatile"
        )
    }

    /**
     * A reference to the next node, or the sentinel marker.
     */
    @Volatile
    private var `_next$volatile`: Any? = null

    /**
     * A reference to the previous node, or `null` once it has been cleared.
     */
    @Volatile
    private var `_prev$volatile`: Any? = prev

    /**
     * If true, this node is deleted from the list.
     */
    abstract val isRemoved: Boolean

    /**
     * Returns the next node, or `null` if there is none or the link holds the sentinel marker.
     */
    val nextNode: ListNode?
        get() {
            val result = nextUpdater.get(this)
            // The sentinel counts as having no next node.
            if (result === ListSentinel.runnable) return null
            return result as ListNode?
        }

    /**
     * Unlinks this node by linking the closest alive neighbours on both sides to each other,
     * retrying while a neighbour is removed concurrently. The last node is left in place.
     */
    fun unlink() {
        // A node with no successor is never unlinked, so the tail always stays in place.
        if (nextNode == null) return
        unlink@ while (true) {
            // Closest node on the left that is not removed
            var prev = prevUpdater.get(this) as ListNode?
            while (prev != null && prev.isRemoved) prev = prevUpdater.get(prev) as ListNode?
            // Closest node on the right that is not removed, or the last one
            var next = nextNode!!
            // Stops at the last node even if it is removed.
            while (next.isRemoved) next = next.nextNode ?: break
            while (true) {
                val current = prevUpdater.get(next)
                // A prev link that was already cleared stays null. Otherwise next is pointed back
                // at the alive left node.
                val update = if (current == null) null else prev
                do {
                    if (prevUpdater.compareAndSet(next, current, update)) {
                        // The forward link is written only after the back link CAS succeeds.
                        if (prev != null) nextUpdater.set(prev, next)
                        // Retries when a chosen neighbour was removed in the meantime, since it
                        // would now be linked into the list.
                        if (next.isRemoved && next.nextNode != null || prev != null && prev.isRemoved) continue@unlink
                        return
                    }
                } while (prevUpdater.get(next) === current)
            }
        }
    }

    /**
     * Clears the reference to the previous node.
     */
    fun clearPrev() {
        prevUpdater.set(this, null)
    }
}
