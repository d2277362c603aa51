/*
 * Immutable pair of non-null strings matching the ResultEntity table's columns.
 */
package app.room.adapter

data class ResultEntity(
    val id: String,
    val childId: String
)
