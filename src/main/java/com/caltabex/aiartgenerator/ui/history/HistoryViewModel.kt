package com.caltabex.aiartgenerator.ui.history

import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.caltabex.aiartgenerator.model.HistoryData
import com.caltabex.aiartgenerator.room.AIArtDatabase
import app.room.adapter.ResultEntity
import app.room.adapter.toHistoryData
import comparator.HistoryComparator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class HistoryViewModel : ViewModel() {
    val result by lazy {
        MutableLiveData<List<HistoryData>>()
    }

    fun getListHistory(context: Context) {
        // Runs on the IO dispatcher because it does database queries and file copies.
        viewModelScope.launch(Dispatchers.IO) {
            val database = AIArtDatabase.getDatabase(context)
            val resultDao = database.getArtDao()
            val childDao = database.getHistoryDao()
            val oldHistoryList = resultDao.getResults("")
            // Lưu ảnh vào internal storage của ứng dụng
            val cw = ContextWrapper(context.applicationContext)
            for (oldHistory in oldHistoryList) {
                // getDir creates the directory if absent, so each result id gets its own private
                // directory.
                val directoryOldPath = cw.getDir("history", Context.MODE_PRIVATE)
                val file = File(directoryOldPath, oldHistory.imagePath)
                val directoryPath = cw.getDir(oldHistory.id, Context.MODE_PRIVATE)
                val outFile = File(directoryPath, "${oldHistory.id}.png")
                try {
                    FileInputStream(file).channel.use { inChannel ->
                        FileOutputStream(outFile).channel.use { outChannel ->
                            // Copies the whole source file, from byte 0 to its size at this moment.
                            inChannel.transferTo(0, inChannel.size(), outChannel)
                        }
                    }
                    // The old file is deleted only once it is copied.
                    file.delete()
                } catch (e: IOException) {
                    e.printStackTrace()
                    // The picture stays in "history", where the card finds it without a copy.
                    outFile.delete()
                }
                val resultId = oldHistory.id
                resultDao.updateResultId(resultId, resultId)
            }
            // lưu id của từng kết quả vào bảng ResultEntity
            childDao.insert(oldHistoryList.map { historyData ->
                ResultEntity(historyData.id, historyData.id)
            })
            // Generate ra lịch sử
            val historyList = getDataHistories(database).map {
                // The integer flags count as true only when equal to 1.
                it.toHistoryData()
            }
            val sortList = historyList.toMutableList()
            if (sortList.size > 1) {
                sortList.sortWith(HistoryComparator(1))
            }
            // postValue because this runs on a background thread.
            result.postValue(sortList)
        }
    }

    // lấy lại dữ liệu từ bảng ResultEntity, bỏ qua bản ghi không còn kết quả
    private suspend fun getDataHistories(database: AIArtDatabase) = withContext(Dispatchers.IO) {
        // Child rows whose result no longer exists give null and are dropped.
        database.getHistoryDao().getAll().mapNotNull {
            database.getArtDao().getResultById(it.childId)
        }.toMutableList()
    }

    /**
     * Deletes one "Your Arts" card: the files of its group, its image rows and its card row, then
     * reloads the list.
     */
    fun deleteHistory(context: Context, item: HistoryData) {
        viewModelScope.launch(Dispatchers.IO) {
            val database = AIArtDatabase.getDatabase(context)
            ContextWrapper(context.applicationContext).getDir(item.parentId, Context.MODE_PRIVATE).deleteRecursively()
            database.getArtDao().deleteByParentId(item.parentId)
            database.getHistoryDao().deleteById(item.parentId)
            getListHistory(context)
        }
    }
}
