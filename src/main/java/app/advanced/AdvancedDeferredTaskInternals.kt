// Out of the build (pom build.excluded): AdvancedDeferredTask with library-internal roles beside the app's part
// (nothing in the app calls them; they need library classes that exist nowhere here). AdvancedDeferredTask.kt holds the app's part.
package app.advanced

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import app.binding.EditorItemBinding
import app.binding.ImportImageBinding
import app.binding.RefineDialogBinding
import app.binding.SelectThemeBinding
import app.core.Done
import app.http.ConnectionReader
import app.http.ConnectionSettings
import app.http.MultiplexedConnection
import app.http.MultiplexedStream
import app.network.ThreeViewBinding
import app.platform.RuntimePlatform
import app.tasks.TaskScheduler
import app.util2.AppUtils
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.advanced.AdvancedFragment
import com.caltabex.aiartgenerator.ui.ai_filter.select_theme.AISelectThemeFragment
import com.caltabex.aiartgenerator.ui.custom.CustomEditText
import com.caltabex.aiartgenerator.ui.dialog.refine.RefineDialog
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import kotlin.jvm.internal.Ref
import okhttp3.internal.http2.ErrorCode
import v4.NoArgAction
import java.io.IOException
import java.util.Random

/**
 * First and second are untyped and each kind casts them, so a mismatched pair throws
 * ClassCastException.
 */
class AdvancedDeferredTask(
    private val kind: Int,
    private val first: Any,
    private val second: Any
) : NoArgAction {

    /**
     * Stores the fragment as first and the binding as second.
     */
    constructor(
        binding: ViewBinding,
        fragment: AdvancedFragment,
        kind: Int
    ) : this(
        kind,
        fragment,
        binding
    )

    /**
     * Dispatches on kind, casting first and second to the types that kind needs, and returns
     * Done.INSTANCE after every branch that finishes. Only kind 3 catches anything, so exceptions
     * from the other kinds propagate to the caller.
     */
    override fun invoke(): Any {
        when (kind) {
            // Kind 0 expects an AdvancedFragment first and a ThreeViewBinding second, the order
            // the secondary constructor stores. It closes the seed panel: containers are hidden,
            // the seed is applied to generateData and echoed to seedText, and the keyboard is
            // hidden last.
            0 -> (first as AdvancedFragment).let { fragment ->
                val holder = second as ThreeViewBinding
                fragment.binding.run {
                    frameContainer.visibility = View.GONE
                    (layoutNegative.container as ConstraintLayout).visibility = View.GONE
                    (layoutSeed.container as ConstraintLayout).visibility = View.GONE

                    // Falls back to a random seed when the field is left empty
                    val seed: Long = Random().nextInt(Int.MAX_VALUE).toLong()
                    fragment.generateData.run {
                        val value = (holder.delegate as CustomEditText).text.toString()
                        // Non-empty text is parsed as the seed, e.g. "42" gives 42. Empty text
                        // keeps the random value in [0, Int.MAX_VALUE).
                        this.seed = if (value.isNotEmpty()) {
                            // Text that is not a whole number in Long range, such as "4.5" or "-",
                            // makes toLong throw NumberFormatException. The panels are already
                            // hidden by then, but seedText and the keyboard stay unchanged.
                            value.toLong()
                        } else {
                            seed
                        }
                        // Shows the seed actually stored, so an empty field displays the random
                        // value picked above.
                        seedText.text = "${this.seed}"
                    }
                    AppUtils.hideKeyboard(fragment)
                }
            }

            // Kind 1 expects an AdvancedFragment and an ImportImageBinding and returns the screen
            // to its no-image state. It shows the upload view, sets the placeholder image and
            // empties inputImage, then calls showRatioPopup(0, 0) after the reset.
            1 -> (first as AdvancedFragment).let {
                val binding = (second as ImportImageBinding)
                // INVISIBLE keeps the empty view's space while the upload view shows.
                binding.emptyView.visibility = View.INVISIBLE
                binding.uploadView.visibility = View.VISIBLE

                it.binding.testImage.setImageResource(R.drawable.ic_upload_image)
                it.generateData.inputImage = ""
                it.showRatioPopup(0, 0)
            }

            // Kind 2 expects the EditorItemBinding second; updatePromptCount runs after the new
            // random prompt is set, so any count it derives sees that prompt.
            2 -> (second as EditorItemBinding).run {
                primaryLabel.text = AppUtils.randomPrompt()
                (first as AdvancedFragment).updatePromptCount()
            }

            // Kind 3 expects a MultiplexedConnection first and the MultiplexedStream second, and
            // delivers the stream to the connection's listener.
            3 -> {
                val connection = first as MultiplexedConnection
                val stream = second as MultiplexedStream
                try {
                    connection.listener.onStream(stream)
                } catch (e: IOException) {
                    // Failure is logged, then the stream is closed with PROTOCOL_ERROR. A second
                    // failure while closing is ignored.
                    RuntimePlatform.INSTANCE.log(4, "Http2Connection.Listener failure for " + connection.connectionName, e)
                    try {
                        stream.close(ErrorCode.PROTOCOL_ERROR, e)
                    } catch (_: IOException) {
                    }
                }
            }

            // Kind 4 expects the ConnectionReader first and the peer's incoming settings second,
            // and runs in three phases. It merges the settings and queues the listener under both
            // locks, sends the ACK under the writer lock only, then adjusts each stream under that
            // stream's own lock.
            4 -> {
                val reader = first as ConnectionReader
                val settings = second as ConnectionSettings
                // A Ref holds the merged settings so one object reaches both the ACK below and the
                // kind 5 task, which reads element only when it runs.
                val newPeerSettings = Ref.ObjectRef<ConnectionSettings>()
                val connection = reader.connection
                var delta: Long
                // Stays null when delta is zero or no streams are open, so the final loop is
                // skipped.
                var streamsToNotify: Array<MultiplexedStream>? = null

                // Merge the incoming settings into the peer settings and widen each stream's write window by the change
                synchronized(connection.writer) {
                    // Locks are taken writer first, then connection. Taking them in the other
                    // order elsewhere could deadlock.
                    synchronized(connection) {
                        val previousSettings = connection.peerSettings
                        val combinedSettings = ConnectionSettings()
                        combinedSettings.merge(previousSettings)
                        // Merged after the previous settings, so incoming values override them.
                        combinedSettings.merge(settings)
                        newPeerSettings.element = combinedSettings

                        // Window growing from 65535 to 131070 gives delta 65535. A shrinking
                        // window gives a negative delta.
                        delta = combinedSettings.windowSize().toLong() - previousSettings.windowSize()
                        if (delta != 0L && connection.streams.isNotEmpty()) {
                            // Copied so streams can be updated after the connection lock is
                            // released.
                            streamsToNotify = connection.streams.values.toTypedArray()
                        }

                        // Set before the lock is released, so anything that takes the connection
                        // lock afterwards reads the merged settings.
                        connection.peerSettings = newPeerSettings.element

                        // The listener runs on settingsQueue through kind 5, not under these
                        // locks.
                        TaskScheduler.execute(
                            connection.settingsQueue,
                            "${connection.connectionName} onSettings",
                            AdvancedDeferredTask(5, connection, newPeerSettings)
                        )
                    }

                    try {
                        // Sent under the writer lock, so the ACK leaves before frames written with
                        // the new settings.
                        connection.writer.ackSettings(newPeerSettings.element)
                    } catch (e: IOException) {
                        val code = ErrorCode.PROTOCOL_ERROR
                        // An ACK failure closes the whole connection.
                        connection.close(code, code, e)
                    }
                }

                // Runs after both connection-wide locks are released and holds only one stream's
                // lock at a time.
                streamsToNotify?.let {
                    for (stream in it) {
                        synchronized(stream) {
                            // Each stream is changed under its own lock. A negative delta can push
                            // writeLimit below zero.
                            stream.writeLimit += delta
                            // Only a growing window wakes writers waiting for room.
                            if (delta > 0L) {
                                (stream as Object).notifyAll()
                            }
                        }
                    }
                }
            }

            // Kind 5 expects the connection and the Ref that kind 4 filled before queuing this
            // task, so element is already the merged settings when the listener gets it.
            5 -> {
                val connection = first as MultiplexedConnection
                val settingsRef = second as Ref.ObjectRef<*>
                connection.listener.onSettings(connection, settingsRef.element as ConnectionSettings)
            }

            // Kind 6 takes the SelectThemeBinding first and the fragment second, the reverse of
            // the secondary constructor, so it must be built with the primary one. It clears the
            // picked image and inputImage, then animates the upload layout in and the image layout
            // out.
            6 -> {
                val aiThemeBinding = (first as SelectThemeBinding)
                val aiSelectThemeFragment = (second as AISelectThemeFragment)
                aiThemeBinding.themeImage.setImageBitmap(null)
                aiSelectThemeFragment.generateData.inputImage = ""
                aiThemeBinding.uploadLayout.run {
                    AppUtils.setVisibilityAnimated(aiThemeBinding.uploadLayout, View.VISIBLE)
                    AppUtils.setVisibilityAnimated(aiThemeBinding.imageLayout, View.GONE)
                }
            }

            // Kind 7 expects a HomeFragment and a list whose items are lists of views. An item
            // that is not a List, or a list holding a non-View, throws ClassCastException partway
            // through, after earlier groups were already updated.
            7 -> {
                val fragment = first as HomeFragment
                val viewGroups = second as ArrayList<*>
                fragment.binding.run {
                    // Jumps to the first page without animation. Views in group 0 become selected
                    // and all others deselected.
                    viewPager.setCurrentItem(0, false)
                    tabContainer.visibility = View.VISIBLE
                    viewGroups.forEachIndexed { index, views ->
                        for (view in views as List<View>) {
                            view.isSelected = (index == 0)
                        }
                    }
                }
            }

            else -> {
                // Every kind not listed above, including negative ones, lands here, so first must
                // be a RefineDialog and second its RefineDialogBinding.
                val dialog = first as RefineDialog
                val refineBinding = second as RefineDialogBinding
                // Keyboard and focus are dropped before the slider and prompt values are passed
                // on.
                AppUtils.hideKeyboard(dialog)
                dialog.binding.promptEdit.clearFocus()
                // presenter is nullable: when it is unset, the keyboard and focus are still
                // cleared but nothing is passed on. A slider progress of 35 arrives as 35.0f
                // beside the prompt text.
                dialog.presenter?.invoke(
                    refineBinding.seekBar.progress.toFloat(),
                    refineBinding.promptEdit.text.toString()
                )
            }
        }
        return Done.INSTANCE
    }
}
