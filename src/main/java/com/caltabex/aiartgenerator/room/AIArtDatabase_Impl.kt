/*
 * Room database implementation that backs the AIArtEntity and ResultEntity tables with two DAOs.
 * Each DAO is built by DaoFactory on first access through getArtDao or getHistoryDao and then
 * reused. The same two table names feed the invalidation tracker and clearAllTables, so a new
 * entity table has to be added to both lists.
 */
package com.caltabex.aiartgenerator.room

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegateMarker
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import dao.AIArtDao
import app.room.adapter.AIArtSchemaDelegate
import app.room.adapter.DaoFactory
import dao.ResultDao
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class AIArtDatabase_Impl : AIArtDatabase() {
  /**
   * Created on the first getArtDao call and kept for the database's lifetime.
   */
  private val aiArtDao = lazy(DaoFactory(this, 0))

  private val resultDao = lazy(DaoFactory(this, 1))

  override fun createOpenDelegate(): RoomOpenDelegateMarker = AIArtSchemaDelegate(this)

  override fun createInvalidationTracker(): InvalidationTracker {
    val shadowTablesMap = mutableMapOf<String, String>()
    val viewTables = mutableMapOf<String, MutableSet<String>>()
    // No shadow or view tables are registered, so only writes to these two tables notify
    // observers.
    return InvalidationTracker(
      this,
      shadowTablesMap,
      viewTables,
      "AIArtEntity",
      "ResultEntity",
    )
  }

  /**
   * Returns an empty list, so schema changes need manual migrations.
   */
  override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out
      AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = mutableListOf()

  override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
    // Both DAOs are registered with an empty converter list.
    _typeConvertersMap.put(AIArtDao::class, emptyList())
    _typeConvertersMap.put(ResultDao::class, emptyList())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> =
      mutableSetOf()

  override fun clearAllTables() {
    // Deletes rows from both named tables.
    super.performClear(false, "AIArtEntity", "ResultEntity")
  }

  /**
   * Lets the open delegate start the invalidation tracker on the opened connection; the Room call
   * is protected, so it is reached through this subclass.
   */
  internal fun openInvalidationTracker(connection: SQLiteConnection) {
    internalInitInvalidationTracker(connection)
  }

  public override fun getArtDao(): AIArtDao = aiArtDao.value as AIArtDao

  public override fun getHistoryDao(): ResultDao = resultDao.value as ResultDao
}
