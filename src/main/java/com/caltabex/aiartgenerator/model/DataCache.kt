/*
 * Keeps bitmaps in memory by string key, shared through one lazily created instance from
 * getInstance; entries stay until popped or cleared.
 */
package com.caltabex.aiartgenerator.model

import android.graphics.Bitmap
import java.util.HashMap

class DataCache {
    private val cacheBitmap: HashMap<String, Bitmap> = HashMap()

    fun clear() {
        cacheBitmap.clear()
    }

    operator fun get(key: String): Bitmap? {
        return cacheBitmap[key]
    }

    fun pop(key: String) {
        cacheBitmap.remove(key)
    }

    /**
     * Pushing an existing key replaces its bitmap, and get returns null for a missing key.
     */
    fun push(key: String, imageBitmap: Bitmap) {
        cacheBitmap[key] = imageBitmap
    }

    companion object {
        @Volatile
        private var cachedInstance: DataCache? = null
        fun getInstance(): DataCache {
            // The first check skips the lock once created, the check inside the lock stops two
            // threads both constructing, and @Volatile publishes the write.
            if (cachedInstance == null) {
                synchronized(DataCache::class.java) {
                    if (cachedInstance == null) {
                        cachedInstance = DataCache()
                    }
                }
            }
            return cachedInstance!!
        }
    }
}
