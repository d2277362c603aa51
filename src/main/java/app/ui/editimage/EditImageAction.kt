/*
 * Bundles the edit screen's no-argument actions into one function object: each instance holds an
 * action code, and invoke picks a branch that drives the fragment's views, its view model and its
 * edit history. Instances can be passed wherever a () -> Unit is expected, as EditImageCallback
 * does with code 13 once the bottom tool layout has hidden. Undo and redo move
 * fragment.historyIndex through fragment.history and install a copy of the chosen entry as both
 * the fragment's editorData and the editor layout's data. Some codes undo one another, such as 2
 * and 7 for the keyboard and loading state.
 */
package app.ui.editimage

import android.content.ClipboardManager
import android.content.Context
import app.ext.animateShow
import app.ext.moveCursorToEnd
import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.custom.CustomEditText
import com.caltabex.aiartgenerator.ui.edit_image.EditImageFragment
import com.caltabex.aiartgenerator.utils.EditType
import com.caltabex.aiartgenerator.utils.ReplaceFun

/**
 * Codes 0 to 15 each have a branch; every other code sets the EXPAND edit type.
 */
class EditImageAction(
    val fragment: EditImageFragment,
    val actionType: Int
) : () -> Unit {
    override fun invoke() {
        when (actionType) {
            0 -> fragment.binding.layoutBottomTool.animateShow()
            1 -> {
                val viewModel = fragment.mViewModel
                viewModel.apply {
                    // isCancelled is set before the calls are cancelled, so a late response or
                    // failure only posts to the status state.
                    isCancelled = true
                    requestCall?.cancel()
                    currentCall?.cancel()
                }
                // The progress timer stops only after both calls are cancelled, so the cancel
                // action ends the on-screen progress as well as the network work.
                fragment.stopProgressTimer()
            }
            2 -> {
                AppUtils.hideKeyboard(fragment)
                fragment.setLoading(true)
            }
            3 -> {
                // Append the clipboard text to the current prompt
                val text = (fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .primaryClip?.getItemAt(0)?.text ?: ""
                // Appends and does not replace: with "a red" in the field and " hat" on the
                // clipboard, the field becomes "a red hat". An empty clipboard, or a first item
                // with no text, adds "" and only moves the cursor to the end.
                fragment.binding.tabHolder.edtReplacePrompt.run {
                    setText("${this.text}$text")
                    moveCursorToEnd(this)
                }
            }
            4 -> (fragment.binding.tabHolder.edtReplacePrompt as CustomEditText).setText("")
            5 -> {
                fragment.resetExpandProgress()
                fragment.setupExpandCancel()
            }
            6 -> fragment.parentFragmentManager.popBackStack()
            7 -> {
                // Reverses code 2: the keyboard comes back on the prompt field and the loading
                // state is cleared.
                AppUtils.showKeyboard(fragment.binding.tabHolder.edtReplacePrompt as CustomEditText)
                fragment.setLoading(false)
            }
            8 -> {
                // Abandons a replace: the function goes back to NONE, the saved editorData (if
                // any) is shown again, and replaceImageData is cleared before it is dropped.
                fragment.replaceFunction = ReplaceFun.NONE
                fragment.editorData?.let { data -> fragment.binding.editorLayout.setEditorData(data) }
                fragment.restoreEditMode()
                fragment.replaceImageData?.clear()
                fragment.replaceImageData = null
            }
            9 -> {
                // Edit mode is restored first. The EXPAND edit type always goes to handleExpand,
                // whatever replaceFunction holds. Otherwise ERASE and REPLACE run with the stored
                // replaceImageData, REPLACE also taking the prompt field's text, and NONE does
                // nothing.
                fragment.restoreEditMode()
                if (fragment.editType == EditType.EXPAND) fragment.handleExpand(fragment.replaceImageData)
                else when (fragment.replaceFunction) {
                    ReplaceFun.ERASE -> fragment.handleErase(fragment.replaceImageData)
                    ReplaceFun.REPLACE -> {
                        val prompt = fragment.binding.tabHolder.edtReplacePrompt.text.toString()
                        fragment.handleReplace(fragment.replaceImageData, prompt)
                    }
                    else -> {}
                }
            }
            10 -> {
                // Undo: step back one entry in the history
                val binding = fragment.binding
                val historyIndex = fragment.historyIndex
                // Index 0 is the oldest entry, so undo does nothing there. While the expand area
                // is valid, undo only resets the edit state and the history position stays the
                // same.
                if (historyIndex != 0) {
                    val editorLayout = binding.editorLayout
                    if (editorLayout.isExpandAreaValid()) fragment.resetEditState()
                    else {
                        fragment.resetEditState()
                        val position = fragment.historyIndex - 1
                        fragment.historyIndex = position
                        // Example: with historyIndex 3, the index becomes 2 and a copy of
                        // history[2] is shown; updateUndoRedo then runs against the new index.
                        val editorData = fragment.history[position].copy()
                        fragment.editorData = editorData
                        editorLayout.setEditorData(editorData)
                        fragment.updateUndoRedo()
                    }
                }
            }
            11 -> {
                // Nothing happens, and the screen stays open, unless the editor has a result with
                // full bytes. When stateStore is null the bytes go nowhere, but the screen still
                // pops.
                fragment.binding.editorLayout.resultEditorData?.run {
                    byteArrayFull?.let { bytes ->
                        fragment.stateStore?.sendData(bytes)
                        fragment.parentFragmentManager.popBackStack()
                    }
                }
            }
            12 -> {
                // Redo: step forward one entry in the history
                val binding = fragment.binding
                val historyIndex = fragment.historyIndex
                // The last valid index is size - 1, so with 5 entries redo stops at index 4. As
                // with undo, a valid expand area only resets the edit state.
                if (historyIndex != fragment.history.size - 1) {
                    val editorLayout = binding.editorLayout
                    if (editorLayout.isExpandAreaValid()) fragment.resetEditState()
                    else {
                        fragment.resetEditState()
                        val position = fragment.historyIndex + 1
                        fragment.historyIndex = position
                        val editorData = fragment.history[position].copy()
                        fragment.editorData = editorData
                        editorLayout.setEditorData(editorData)
                        fragment.updateUndoRedo()
                    }
                }
            }
            // Code 13 is the listener that EditImageCallback routine 4 passes to the hide
            // animation, so the expand panel appears only after the tool panel has hidden.
            13 -> fragment.binding.layoutBottomExpand.animateShow()
            14 -> fragment.setEditType(EditType.ZOOM)
            15 -> fragment.setEditType(EditType.REMOVE)
            else -> fragment.setEditType(EditType.EXPAND)
        }
    }
}
