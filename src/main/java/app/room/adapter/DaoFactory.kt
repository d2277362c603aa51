/*
 * Builds one of the two Room DAO implementations for a database, chosen by index; any index other
 * than 0 yields the ResultDao.
 */
package app.room.adapter

import androidx.room.RoomDatabase
import dao.AIArtDao_Impl
import dao.ResultDao_Impl

/**
 * Builds the DAO for AIArtDatabase_Impl's lazy fields: index 0 the AIArtDao, index 1 the ResultDao.
 */
class DaoFactory(private val db: RoomDatabase, private val index: Int) : () -> Any {
    override fun invoke(): Any = when (index) {
        0 -> AIArtDao_Impl(db)
        else -> ResultDao_Impl(db)
    }
}
