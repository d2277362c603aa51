/*
 * Sorts history entries in descending numeric order of a chosen string key.
 */
package comparator

import com.caltabex.aiartgenerator.model.HistoryData

/**
 * Newest first. Ids and group ids are the creation time in milliseconds: kind 0 orders by the
 * group (parentId), kind 1 by the image shown (id). Ids that are not numbers sort last.
 */
class HistoryComparator(private val kind: Int) : Comparator<HistoryData> {
    override fun compare(a: HistoryData, b: HistoryData): Int {
        // For example, ids 1700 and 1800 give 1800.compareTo(1700) > 0, so 1800 sorts first. Two
        // non-numeric ids compare equal.
        val keyA = (if (kind == 0) a.parentId else a.id).toLongOrNull() ?: Long.MIN_VALUE
        val keyB = (if (kind == 0) b.parentId else b.id).toLongOrNull() ?: Long.MIN_VALUE
        return keyB.compareTo(keyA)
    }
}
