/*
 * Checks the Discover tab end to end. Home is launched as a listed device and the first item in
 * the Discover list is opened. Its preview must show the item's short prompt, or the full prompt
 * when the short one is empty. Tapping try this prompt then generates at once. The saved result is
 * found by joining the history table to the art table in the Room database.
 */
package com.caltabex.aiartgenerator

import android.graphics.drawable.BitmapDrawable
import app.ui.list.DiscoverAdapter
import com.caltabex.aiartgenerator.room.AIArtDatabase
import com.caltabex.aiartgenerator.ui.discover.DiscoverFragment
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

/** J12: the Discover tab's items open their preview, and try-this-prompt generates their prompt. */
@RunWith(RobolectricTestRunner::class)
class DiscoverTest {
    @get:Rule val app = AppRule()

    @Test
    fun anItemOpensItsPreviewAndItsPromptGeneratesThroughTheService() {
        val home = app.launchHome(listed = true)
        app.idle()
        app.click(home.binding.btnTabDiscover)
        // Polls until the list has laid out at least one child, since its items arrive after the
        // tab opens.
        app.waitFor { app.find<DiscoverFragment>()?.let { it.view != null && it.binding.listView.childCount > 0 } == true }
        val list = app.find<DiscoverFragment>()!!.binding.listView
        val item = (list.adapter as DiscoverAdapter).items[0]

        app.click(list.findViewHolderForAdapterPosition(0)!!.itemView)
        // The preview counts as ready only when its image is a decoded BitmapDrawable.
        app.waitFor { app.find<PreviewDiscoverFragment>()?.let { it.view != null && it.binding.imgDiscover.drawable is BitmapDrawable } == true }
        val preview = app.find<PreviewDiscoverFragment>()!!
        assertFalse(preview.isFromHistory)
        assertEquals(item.shortPrompt.ifEmpty { item.prompt }, preview.binding.tvPreview.text.toString())

        // try this prompt: a listed device generates at once; the result is kept with the item's prompt
        app.click(preview.binding.btnTryThisPrompt)
        val database = AIArtDatabase.getDatabase(app.context)
        // Room refuses queries on the main thread, so the lookup runs on a single-thread executor
        // and blocks on get(). Each history row's childId is mapped to its art result, and that
        // result's prompt is collected.
        val prompts = {
            Executors.newSingleThreadExecutor().submit<List<String>> {
                database.getHistoryDao().getAll().mapNotNull { database.getArtDao().getResultById(it.childId)?.prompt }
            }.get()
        }
        app.waitFor { prompts().isNotEmpty() }
        // There must be exactly one result, and it carries the item's full prompt, not the short
        // one shown in the preview.
        assertEquals(listOf(item.prompt), prompts())
    }
}
