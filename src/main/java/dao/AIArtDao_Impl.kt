/*
 * Runs each DAO call as a blocking Room connection task: writes open a writable connection inside
 * a transaction, and reads open a read-only one without a transaction. Inserts go through an
 * EntityInsertAdapter that binds an AIArtEntity onto a 21-column INSERT OR REPLACE. Reads go
 * through query, which maps every result row back to an entity by column name, and the two deletes
 * share execute. Each prepared statement is closed in a finally block, so a failing bind or step
 * does not leave it open.
 */
package dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import app.room.adapter.AIArtEntity

/** The DAO on Room 2.7's SQLiteConnection API, in the shape of Room's generated DAOs. */
class AIArtDao_Impl(private val __db: RoomDatabase) : AIArtDao {
    /**
     * Built once per DAO and reused for every insert call.
     */
    private val __insertAdapterOfAIArtEntity = object : EntityInsertAdapter<AIArtEntity>() {
        // The column order here must match the bind indexes below, one placeholder each.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `AIArtEntity` (`id`,`parentId`,`prompt`,`promptTheme`,`negativePrompt`,`scale`,`numInferenceSteps`,`width`,`height`,`seed`,`randomSeed`,`modelName`,`shouldActiveToken`,`imageUpload`,`strength`,`themeId`,`scheduler`,`createAt`,`updateAt`,`imagePath`,`isRatioOriginal`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Indexes start at 1. Several entity fields bind to columns with other names: step to
        // numInferenceSteps, seedRandom to randomSeed, and inputImage to imageUpload.
        override fun bind(statement: SQLiteStatement, entity: AIArtEntity) {
            statement.bindText(1, entity.id)
            statement.bindText(2, entity.parentId)
            statement.bindText(3, entity.prompt)
            statement.bindText(4, entity.promptTheme)
            statement.bindText(5, entity.negativePrompt)
            // Float fields widen to double here and are narrowed back with toFloat when read.
            statement.bindDouble(6, entity.scale.toDouble())
            statement.bindLong(7, entity.step.toLong())
            statement.bindLong(8, entity.width.toLong())
            statement.bindLong(9, entity.height.toLong())
            statement.bindLong(10, entity.seed)
            statement.bindLong(11, entity.seedRandom.toLong())
            statement.bindText(12, entity.modelName)
            statement.bindLong(13, entity.shouldActiveToken.toLong())
            statement.bindText(14, entity.inputImage)
            statement.bindDouble(15, entity.strength.toDouble())
            statement.bindText(16, entity.themeId)
            statement.bindText(17, entity.scheduler)
            statement.bindLong(18, entity.createAt)
            statement.bindLong(19, entity.updateAt)
            statement.bindText(20, entity.imagePath)
            statement.bindLong(21, entity.isRatioOriginal.toLong())
        }
    }

    /**
     * The flags, not read-only and in a transaction, make a multi-row insert land as one unit: all
     * rows, or none if one fails.
     */
    override fun insert(entities: List<AIArtEntity>) = performBlocking(__db, false, true) { _connection ->
        __insertAdapterOfAIArtEntity.insert(_connection, entities)
    }

    override fun getResults(parentId: String): List<AIArtEntity> =
        query("SELECT * FROM AIArtEntity WHERE parentId = ?", parentId)

    /**
     * Only the first matching row is returned, and null when none matches.
     */
    override fun getResultById(id: String): AIArtEntity? =
        query("SELECT * FROM AIArtEntity WHERE id = ?", id).firstOrNull()

    override fun updateResultId(id: String, parentId: String) = performBlocking(__db, false, true) { _connection ->
        val _stmt = _connection.prepare("UPDATE AIArtEntity SET parentId = ? WHERE id = ?")
        try {
            _stmt.bindText(1, parentId)
            _stmt.bindText(2, id)
            // A single step runs the update. An id with no row changes nothing and raises no
            // error.
            _stmt.step()
            Unit
        } finally {
            _stmt.close()
        }
    }

    override fun deleteById(id: String) = execute("DELETE FROM AIArtEntity WHERE id = ?", id)

    override fun deleteByParentId(parentId: String) = execute("DELETE FROM AIArtEntity WHERE parentId = ?", parentId)

    /**
     * Shared by both deletes, each of which takes exactly one text argument, at index 1.
     */
    private fun execute(sql: String, arg: String) = performBlocking(__db, false, true) { _connection ->
        val _stmt = _connection.prepare(sql)
        try {
            _stmt.bindText(1, arg)
            _stmt.step()
            Unit
        } finally {
            _stmt.close()
        }
    }

    /**
     * Read-only and outside a transaction, unlike the writers.
     */
    private fun query(sql: String, arg: String): List<AIArtEntity> = performBlocking(__db, true, false) { _connection ->
        val _stmt = _connection.prepare(sql)
        try {
            _stmt.bindText(1, arg)
            // Column indexes are looked up once by name, before the row loop, and a missing column
            // throws instead of reading the wrong one.
            val _id = getColumnIndexOrThrow(_stmt, "id")
            val _parentId = getColumnIndexOrThrow(_stmt, "parentId")
            val _prompt = getColumnIndexOrThrow(_stmt, "prompt")
            val _promptTheme = getColumnIndexOrThrow(_stmt, "promptTheme")
            val _negativePrompt = getColumnIndexOrThrow(_stmt, "negativePrompt")
            val _scale = getColumnIndexOrThrow(_stmt, "scale")
            val _step = getColumnIndexOrThrow(_stmt, "numInferenceSteps")
            val _width = getColumnIndexOrThrow(_stmt, "width")
            val _height = getColumnIndexOrThrow(_stmt, "height")
            val _seed = getColumnIndexOrThrow(_stmt, "seed")
            val _seedRandom = getColumnIndexOrThrow(_stmt, "randomSeed")
            val _modelName = getColumnIndexOrThrow(_stmt, "modelName")
            val _shouldActiveToken = getColumnIndexOrThrow(_stmt, "shouldActiveToken")
            val _inputImage = getColumnIndexOrThrow(_stmt, "imageUpload")
            val _strength = getColumnIndexOrThrow(_stmt, "strength")
            val _themeId = getColumnIndexOrThrow(_stmt, "themeId")
            val _scheduler = getColumnIndexOrThrow(_stmt, "scheduler")
            val _createAt = getColumnIndexOrThrow(_stmt, "createAt")
            val _updateAt = getColumnIndexOrThrow(_stmt, "updateAt")
            val _imagePath = getColumnIndexOrThrow(_stmt, "imagePath")
            val _isRatioOriginal = getColumnIndexOrThrow(_stmt, "isRatioOriginal")
            val result = mutableListOf<AIArtEntity>()
            // step returns true while rows remain, so a query that matches nothing returns an
            // empty list.
            while (_stmt.step()) {
                // The arguments are positional, so their order must follow AIArtEntity's
                // constructor exactly.
                result += AIArtEntity(
                    _stmt.getText(_id),
                    _stmt.getText(_parentId),
                    _stmt.getText(_prompt),
                    _stmt.getText(_promptTheme),
                    _stmt.getText(_negativePrompt),
                    _stmt.getDouble(_scale).toFloat(),
                    _stmt.getLong(_step).toInt(),
                    _stmt.getLong(_width).toInt(),
                    _stmt.getLong(_height).toInt(),
                    _stmt.getLong(_seed),
                    _stmt.getLong(_seedRandom).toInt(),
                    _stmt.getText(_modelName),
                    _stmt.getLong(_shouldActiveToken).toInt(),
                    _stmt.getText(_inputImage),
                    _stmt.getDouble(_strength).toFloat(),
                    _stmt.getText(_themeId),
                    _stmt.getText(_scheduler),
                    _stmt.getLong(_createAt),
                    _stmt.getLong(_updateAt),
                    _stmt.getText(_imagePath),
                    _stmt.getLong(_isRatioOriginal).toInt()
                )
            }
            // The list is the lambda's value and becomes performBlocking's result.
            result
        } finally {
            _stmt.close()
        }
    }
}
