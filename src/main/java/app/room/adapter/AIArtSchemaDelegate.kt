/*
 * Tells Room how to create, drop, open and check a version-3 database with two tables, AIArtEntity
 * and ResultEntity. Room runs createAllTables for a new file, brackets migrations with
 * onPreMigrate and onPostMigrate, and calls onOpen once the schema is ready. onValidateSchema
 * checks the live tables against column lists rebuilt by hand. The SQL in createAllTables and
 * those lists must change together, or a freshly created database fails its own check. The only
 * state held is the database reference, used to start invalidation tracking.
 */
package app.room.adapter

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.caltabex.aiartgenerator.room.AIArtDatabase_Impl

/**
 * The arguments are the schema version and two identity hashes; Room checks the hash stored in
 * room_master_table against them on open, so changing the tables without changing these values
 * makes existing databases fail to open.
 */
class AIArtSchemaDelegate(
    @JvmField val database: AIArtDatabase_Impl
): RoomOpenDelegate(3, "80e0b1cc24d7c05cf8d11ad09551e7e4", "cb1276ac1ef0ea9db0b96963ee9dfb28") {
    /**
     * IF NOT EXISTS lets these statements run against a file that already has the tables without
     * touching their rows.
     */
    override fun createAllTables(connection: SQLiteConnection) {
        // Every column is NOT NULL with no default, so each insert must supply all 21 values; id
        // alone is the primary key, so a second row with the same id conflicts.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `AIArtEntity` (`id` TEXT NOT NULL, `parentId` TEXT NOT NULL, `prompt` TEXT NOT NULL, `promptTheme` TEXT NOT NULL, `negativePrompt` TEXT NOT NULL, `scale` REAL NOT NULL, `numInferenceSteps` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `seed` INTEGER NOT NULL, `randomSeed` INTEGER NOT NULL, `modelName` TEXT NOT NULL, `shouldActiveToken` INTEGER NOT NULL, `imageUpload` TEXT NOT NULL, `strength` REAL NOT NULL, `themeId` TEXT NOT NULL, `scheduler` TEXT NOT NULL, `createAt` INTEGER NOT NULL, `updateAt` INTEGER NOT NULL, `imagePath` TEXT NOT NULL, `isRatioOriginal` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // No foreign key ties childId to AIArtEntity, so SQLite does not check that it names an
        // existing row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ResultEntity` (`id` TEXT NOT NULL, `childId` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps one row under that id, overwriting any earlier hash; the stored
        // value equals the constructor's first hash, which Room reads back on later opens.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '80e0b1cc24d7c05cf8d11ad09551e7e4')")
    }

    /**
     * Drops only the two entity tables; room_master_table and its hash row stay in place.
     */
    override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `AIArtEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `ResultEntity`")
    }

    /**
     * Does nothing, so a new database starts with both tables empty.
     */
    override fun onCreate(connection: SQLiteConnection) {
    }

    override fun onOpen(connection: SQLiteConnection) {
        // Hands the open connection to the database's invalidation tracker so it can notice writes
        // to these tables.
        database.openInvalidationTracker(connection)
    }

    override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes any full-text-search sync triggers Room created before migration steps run.
        dropFtsSyncTriggers(connection)
    }

    override fun onPostMigrate(connection: SQLiteConnection) {
    }

    /**
     * Checks the tables in turn and returns at the first mismatch, so a broken ResultEntity is
     * reported only once AIArtEntity matches.
     */
    override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        // Keys must match the CREATE TABLE column names exactly, e.g. numInferenceSteps,
        // randomSeed and imageUpload, not the data class's property names.
        val _columnsAIArtEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // primaryKeyPosition 1 marks id as the first and only key column; every other column uses
        // 0, meaning not part of the key.
        _columnsAIArtEntity.put("id", TableInfo.Column(name = "id", type = "TEXT", notNull = true, primaryKeyPosition = 1, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("parentId", TableInfo.Column(name = "parentId", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("prompt", TableInfo.Column(name = "prompt", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("promptTheme", TableInfo.Column(name = "promptTheme", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("negativePrompt", TableInfo.Column(name = "negativePrompt", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("scale", TableInfo.Column(name = "scale", type = "REAL", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("numInferenceSteps", TableInfo.Column(name = "numInferenceSteps", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("width", TableInfo.Column(name = "width", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("height", TableInfo.Column(name = "height", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("seed", TableInfo.Column(name = "seed", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("randomSeed", TableInfo.Column(name = "randomSeed", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("modelName", TableInfo.Column(name = "modelName", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("shouldActiveToken", TableInfo.Column(name = "shouldActiveToken", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("imageUpload", TableInfo.Column(name = "imageUpload", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("strength", TableInfo.Column(name = "strength", type = "REAL", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("themeId", TableInfo.Column(name = "themeId", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("scheduler", TableInfo.Column(name = "scheduler", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("createAt", TableInfo.Column(name = "createAt", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("updateAt", TableInfo.Column(name = "updateAt", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("imagePath", TableInfo.Column(name = "imagePath", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsAIArtEntity.put("isRatioOriginal", TableInfo.Column(name = "isRatioOriginal", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        // Both sets stay empty, so a live table carrying a foreign key or index would not compare
        // equal.
        val _foreignKeysAIArtEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAIArtEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAIArtEntity: TableInfo = TableInfo("AIArtEntity", _columnsAIArtEntity, _foreignKeysAIArtEntity, _indicesAIArtEntity)
        // read builds the live table's description from SQLite; a missing table yields no columns
        // and fails the comparison.
        val _existingAIArtEntity: TableInfo = read(connection, "AIArtEntity")
        // Compares name, columns, foreign keys and indices; e.g. if the live table lacked
        // imagePath, Found would list 20 columns against 21 Expected and false is returned.
        if (!_infoAIArtEntity.equals(_existingAIArtEntity)) {
            return ValidationResult(false, "AIArtEntity(com.caltabex.aiartgenerator.room.AIArtEntity).\n" + " Expected:\n" + _infoAIArtEntity + "\n" + " Found:\n" + _existingAIArtEntity)
        }
        val _columnsResultEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsResultEntity.put("id", TableInfo.Column(name = "id", type = "TEXT", notNull = true, primaryKeyPosition = 1, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsResultEntity.put("childId", TableInfo.Column(name = "childId", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysResultEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesResultEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoResultEntity: TableInfo = TableInfo("ResultEntity", _columnsResultEntity, _foreignKeysResultEntity, _indicesResultEntity)
        // Same comparison for ResultEntity, reached only after AIArtEntity matched.
        val _existingResultEntity: TableInfo = read(connection, "ResultEntity")
        if (!_infoResultEntity.equals(_existingResultEntity)) {
            return ValidationResult(false, "ResultEntity(com.caltabex.aiartgenerator.room.ResultEntity).\n" + " Expected:\n" + _infoResultEntity + "\n" + " Found:\n" + _existingResultEntity)
        }
        // Both tables matched, so the result carries no message.
        return ValidationResult(true, null)
    }
}
