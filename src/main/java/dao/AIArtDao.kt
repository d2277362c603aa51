/*
 * Declares the Room queries for stored generated images, all of them synchronous, and
 * AIArtDao_Impl runs them on the database.
 */
package dao

import app.room.adapter.AIArtEntity

/** Rows of table AIArtEntity: one per generated image; parentId groups the images of one strip. */
interface AIArtDao {
    /** Inserts or replaces (same id) the given rows. */
    fun insert(entities: List<AIArtEntity>)

    /** Every image of the group [parentId] ("" selects rows from before groups existed). */
    fun getResults(parentId: String): List<AIArtEntity>

    /**
     * Returns null when no row has that id.
     */
    fun getResultById(id: String): AIArtEntity?

    /** Moves the image [id] into the group [parentId]. */
    fun updateResultId(id: String, parentId: String)

    fun deleteById(id: String)

    /**
     * Removes a whole group at once; a group with no rows removes nothing.
     */
    fun deleteByParentId(parentId: String)
}
