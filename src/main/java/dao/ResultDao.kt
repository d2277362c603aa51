/*
 * Declares synchronous queries for the rows behind the "Your Arts" cards.
 */
package dao

import app.room.adapter.ResultEntity

/** Rows of table ResultEntity: one per "Your Arts" card, group id -> id of the image shown. */
interface ResultDao {
    /** Inserts or replaces (same group id) the given rows. */
    fun insert(entities: List<ResultEntity>)

    fun getAll(): List<ResultEntity>

    /**
     * Returns null if the id has no row.
     */
    fun getById(id: String): ResultEntity?

    fun deleteById(id: String)
}
