/*
 * Room database for the saved generation history, reached only through the process-wide instance
 * from getDatabase. saveResult writes the image row and, when the group has no card yet, a card
 * row pointing at that image. So the first image saved for a parentId becomes the card's image,
 * and later saves leave the card unchanged.
 */
package com.caltabex.aiartgenerator.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.room.adapter.AIArtEntity
import app.room.adapter.ResultEntity
import app.room.adapter.toEntity
import com.caltabex.aiartgenerator.model.ResultData
import dao.AIArtDao
import dao.ResultDao

/**
 * The history database (schema v3, see AIArtSchemaDelegate). AIArtEntity holds one row per
 * generated image; ResultEntity one row per "Your Arts" card (group id -> the image shown).
 * Room's builder loads AIArtDatabase_Impl beside this class by name.
 */
@Database(entities = [AIArtEntity::class, ResultEntity::class], version = 3, exportSchema = false)
abstract class AIArtDatabase : RoomDatabase() {
    abstract fun getArtDao(): AIArtDao

    abstract fun getHistoryDao(): ResultDao

    companion object {
        private const val DATABASE_NAME = "ai_art_database"

        @Volatile
        private var instance: AIArtDatabase? = null

        /** The one instance for the process, opened on first use. */
        @JvmStatic
        fun getDatabase(context: Context): AIArtDatabase =
            instance ?: synchronized(this) {
                // The second check inside the lock stops two threads that both passed the first
                // check from building two instances. The application context keeps the database
                // from holding an activity.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AIArtDatabase::class.java,
                    DATABASE_NAME
                ).build().also { instance = it }
            }

        /**
         * Keeps one generated result (its PNG is already in app_<parentId>/<id>.png): its row, and
         * the group's "Your Arts" card when the group has none yet. Blocking: call off the main thread.
         */
        @JvmStatic
        fun saveResult(context: Context, resultData: ResultData) {
            val database = getDatabase(context)
            database.getArtDao().insert(listOf(resultData.toEntity()))
            // Example: saving images a and then b of group g creates the card (g, a) on the first
            // save; the second save finds the card and leaves it.
            if (database.getHistoryDao().getById(resultData.parentId) == null) {
                database.getHistoryDao().insert(listOf(ResultEntity(resultData.parentId, resultData.id)))
            }
        }
    }
}
