/*
 * Reads and writes ResultEntity rows through Room's connection API. Each public method runs its
 * SQL inside performBlocking, which lends a connection for the block. insert and deleteById ask
 * for a writable connection inside a transaction. The reads go through query, which prepares the
 * statement, binds at most one text argument, maps every row by column name and always closes the
 * statement.
 */
package dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import app.room.adapter.ResultEntity

/** The DAO on Room 2.7's SQLiteConnection API, in the shape of Room's generated DAOs. */
class ResultDao_Impl(private val __db: RoomDatabase) : ResultDao {
    private val __insertAdapterOfResultEntity = object : EntityInsertAdapter<ResultEntity>() {
        // OR REPLACE overwrites a row that clashes on a unique key instead of failing the insert.
        // The placeholders follow the bind indexes: 1 is id, 2 is childId.
        override fun createQuery(): String = "INSERT OR REPLACE INTO `ResultEntity` (`id`,`childId`) VALUES (?,?)"

        override fun bind(statement: SQLiteStatement, entity: ResultEntity) {
            statement.bindText(1, entity.id)
            statement.bindText(2, entity.childId)
        }
    }

    override fun insert(entities: List<ResultEntity>) = performBlocking(__db, false, true) { _connection ->
        __insertAdapterOfResultEntity.insert(_connection, entities)
    }

    override fun getAll(): List<ResultEntity> = query("SELECT * FROM ResultEntity", null)

    /**
     * firstOrNull gives null when no row has this id.
     */
    override fun getById(id: String): ResultEntity? = query("SELECT * FROM ResultEntity WHERE id = ?", id).firstOrNull()

    override fun deleteById(id: String) = performBlocking(__db, false, true) { _connection ->
        val _stmt = _connection.prepare("DELETE FROM ResultEntity WHERE id = ?")
        try {
            _stmt.bindText(1, id)
            _stmt.step()
            Unit
        } finally {
            _stmt.close()
        }
    }

    /**
     * getAll passes a null arg, so nothing is bound. The finally block closes the statement even
     * when binding, the column lookup or step throws.
     */
    private fun query(sql: String, arg: String?): List<ResultEntity> = performBlocking(__db, true, false) { _connection ->
        val _stmt = _connection.prepare(sql)
        try {
            if (arg != null) _stmt.bindText(1, arg)
            // Columns are found by name, so the column order of SELECT * does not matter; a column
            // that is absent throws here.
            val _id = getColumnIndexOrThrow(_stmt, "id")
            val _childId = getColumnIndexOrThrow(_stmt, "childId")
            val result = mutableListOf<ResultEntity>()
            while (_stmt.step()) result += ResultEntity(_stmt.getText(_id), _stmt.getText(_childId))
            result
        } finally {
            _stmt.close()
        }
    }
}
