/*
 * Drives the Your Arts history end to end under Robolectric. Two prompts are generated through the
 * Generate tab and listed, one is reopened in the preview, and one is removed in delete mode,
 * after which the Room tables are checked. A second test places an old-layout result row and a
 * blocking directory before launch. A third exercises the art and history DAOs directly on an
 * in-memory database. The generate helper always pops the preview back to Home so it can be called
 * repeatedly, and database checks run on a separate executor thread joined with get().
 */
package com.caltabex.aiartgenerator

import androidx.room.Room
import app.history.HistoryViewHolder
import app.room.adapter.ResultEntity
import app.room.adapter.toEntity
import com.caltabex.aiartgenerator.model.ResultData
import com.caltabex.aiartgenerator.room.AIArtDatabase
import com.caltabex.aiartgenerator.ui.advanced.advance_typing.AdvanceTypingFragment
import com.caltabex.aiartgenerator.ui.generate.GenerateFragment
import com.caltabex.aiartgenerator.ui.history.HistoryFragment
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.Executors

/** J11: generated results are kept in Room and listed, opened and deleted on the Your Arts tab. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @get:Rule val app = AppRule()

    /**
     * The root container holds HomeFragment only when no other screen is on top, so the cast
     * throws if called while the preview is showing; callers use it after popping back.
     */
    private fun home() = app.activity.supportFragmentManager.findFragmentById(R.id.root_layout) as HomeFragment

    /** Generate tab -> typing screen -> Generate (a listed device generates at once) -> preview, then back Home. */
    private fun generate(prompt: String) {
        app.click(home().binding.btnTabGenerate)
        // Each wait makes sure the fragment's view exists before its binding is read, since the
        // binding is only usable once the view is created.
        app.waitFor { app.find<GenerateFragment>()?.view != null }
        app.click(app.find<GenerateFragment>()!!.binding.edtGenerate)
        app.waitFor { app.find<AdvanceTypingFragment>()?.view != null }
        // Lets pending main-looper work settle so the typing screen is fully set up before its
        // field is filled.
        app.idle()
        val typing = app.find<AdvanceTypingFragment>()!!
        typing.binding.edtGenerate.setText(prompt)
        app.click(typing.binding.btnGenerate)
        // The preview fragment exists before its image arrives, so generation counts as finished
        // only when the image view holds a decoded BitmapDrawable.
        app.waitFor { app.find<PreviewDiscoverFragment>()?.let { it.view != null && it.binding.imgDiscover.drawable is android.graphics.drawable.BitmapDrawable } == true }
        // Popping returns to Home; the following wait confirms no ResultFragment is left, so a
        // second call starts from a clean Home.
        app.activity.supportFragmentManager.popBackStackImmediate()
        app.waitFor { app.find<ResultFragment>() == null }
    }

    @Test
    fun twoGenerationsAreListedOneOpensAndDeleteModeRemovesOne() {
        app.launchHome(listed = true)
        app.idle()
        generate("a red fox in the snow")
        generate("a castle on a hill")

        app.click(home().binding.btnTabYourArts)
        // A childCount of 2 means both generated cards are bound as visible rows, not merely
        // stored.
        app.waitFor { app.find<HistoryFragment>()?.let { it.view != null && it.binding.rycHistory.childCount == 2 } == true }
        val history = app.find<HistoryFragment>()!!
        // Compared as sets because the order of the listed items is not asserted.
        assertEquals(setOf("a red fox in the snow", "a castle on a hill"), history.items.map { it.prompt }.toSet())

        // a tap opens the card in the preview, as a history item
        val first = history.items[0]
        app.click(history.binding.rycHistory.findViewHolderForAdapterPosition(0)!!.itemView)
        app.waitFor { app.find<PreviewDiscoverFragment>()?.let { it.view != null && it.binding.imgDiscover.drawable is android.graphics.drawable.BitmapDrawable } == true }
        val preview = app.find<PreviewDiscoverFragment>()!!
        // isFromHistory marks a card opened from Your Arts, as opposed to a fresh generation.
        assertTrue(preview.isFromHistory)
        assertEquals(first.prompt, preview.binding.tvPreview.text.toString())
        app.activity.supportFragmentManager.popBackStackImmediate()
        // The wait for both rows again after returning makes sure later view-holder lookups find
        // laid-out rows.
        app.waitFor { app.find<ResultFragment>() == null && history.binding.rycHistory.childCount == 2 }

        // a long press turns delete mode on; a row's remove button deletes that card
        history.binding.rycHistory.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        // Idling lets delete mode rebind the rows, so the remove button exists before row 1's
        // holder is fetched.
        app.idle()
        val row = history.binding.rycHistory.findViewHolderForAdapterPosition(1) as HistoryViewHolder
        // Captured before the click, because items shrinks afterwards and index 1 would no longer
        // name the removed card.
        val removed = history.items[1]
        app.click(row.binding.btnRemoveItem)
        app.waitFor { history.items.size == 1 }
        val database = AIArtDatabase.getDatabase(app.context)
        // get() blocks until the worker finishes and rethrows any assertion failure inside it as
        // an ExecutionException, so a failed check still fails the test.
        Executors.newSingleThreadExecutor().submit {
            // History rows are keyed by group: the only row left must carry the remaining card's
            // parentId.
            assertEquals(listOf(history.items[0].parentId), database.getHistoryDao().getAll().map { it.id })
            assertNull(database.getArtDao().getResultById(removed.id))
        }.get()
    }

    /** A result of the older layout (no group, its picture under "history") whose copy to its own folder cannot be written. */
    @Test
    fun anOldPictureThatCannotBeCopiedIsKept() {
        // The picture sits in the old shared history directory; the three bytes are only file
        // content for the existence check.
        val picture = File(app.context.getDir("history", 0), "old1.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // A directory is created under the name the copy would be written to, so writing old1.png
        // into the result's own folder fails.
        File(app.context.getDir("old1", 0), "old1.png").mkdir()
        val database = AIArtDatabase.getDatabase(app.context)
        Executors.newSingleThreadExecutor().submit {
            // An empty parent id marks the row as the older, ungrouped layout.
            database.getArtDao().insert(listOf(ResultData("old1", "", "a boat", imagePath = "old1.png").toEntity()))
        }.get()
        app.launchHome(listed = true)
        app.click(home().binding.btnTabYourArts)
        // The result is still listed even though its picture could not be copied.
        app.waitFor { app.find<HistoryFragment>()?.items?.size == 1 }
        assertTrue(picture.exists())
    }

    @Test
    fun daoQueriesSelectReplaceMoveAndDelete() {
        // allowMainThreadQueries lets every DAO call run directly on the test thread; the
        // in-memory database starts empty and is closed in finally.
        val db = Room.inMemoryDatabaseBuilder(app.context, AIArtDatabase::class.java).allowMainThreadQueries().build()
        try {
            val arts = db.getArtDao()
            val cards = db.getHistoryDao()
            // Builds an art entity whose image path follows its id; for example, id 2 gives 2.png,
            // with prompt p2 unless one is passed.
            fun art(id: String, parent: String, prompt: String = "p$id") =
                ResultData(id, parent, prompt, imagePath = "$id.png").toEntity()
            arts.insert(listOf(art("1", "g1"), art("2", "g1"), art("3", "g2"), art("4", "")))
            // same id replaces the row
            arts.insert(listOf(art("2", "g1", "again")))
            assertEquals(setOf("1", "2"), arts.getResults("g1").map { it.id }.toSet())
            assertEquals("again", arts.getResultById("2")!!.prompt)
            // Querying with the empty parent id returns only the legacy row 4.
            assertEquals(listOf("4"), arts.getResults("").map { it.id })
            assertNull(arts.getResultById("9"))
            // a legacy row moves into its own group
            arts.updateResultId("4", "4")
            assertEquals(listOf("4"), arts.getResults("4").map { it.id })
            assertTrue(arts.getResults("").isEmpty())
            // Deleting group g1 removes rows 1 and 2, and row 3 goes by id, so only 4 is left.
            arts.deleteByParentId("g1")
            arts.deleteById("3")
            assertEquals(listOf("4"), listOf("1", "2", "3", "4").filter { arts.getResultById(it) != null })

            // History rows pair a group id with a child art id; inserting g1 again replaces its
            // child 1 with 2.
            cards.insert(listOf(ResultEntity("g1", "1"), ResultEntity("g2", "3")))
            cards.insert(listOf(ResultEntity("g1", "2")))
            // Sorted by group id so the check does not depend on the order getAll returns.
            assertEquals(listOf("g1" to "2", "g2" to "3"), cards.getAll().map { it.id to it.childId }.sortedBy { it.first })
            assertEquals("3", cards.getById("g2")!!.childId)
            cards.deleteById("g1")
            assertNull(cards.getById("g1"))
            assertEquals(1, cards.getAll().size)
        } finally {
            db.close()
        }
    }
}

