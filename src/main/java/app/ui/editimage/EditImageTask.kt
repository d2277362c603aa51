/*
 * Runs three follow-up steps on the edit screen, chosen by taskType. Code 0 drops the mask drawing
 * and hides the expand layout. Code 1 commits the erase mask and shows constraintTwo. Every other
 * code accepts the editor's result as a new history entry and ends the replace state.
 */
package app.ui.editimage

import app.binding.FragmentEditImageBinding
import app.ext.animateShow
import com.caltabex.aiartgenerator.ui.edit_image.EditImageFragment
import com.caltabex.aiartgenerator.utils.ReplaceFun

class EditImageTask(
    val binding: FragmentEditImageBinding,
    val fragment: EditImageFragment,
    val taskType: Int
) : () -> Unit {
    /**
     * The two-argument form always builds the accept-result task (code 2).
     */
    constructor(
        fragment: EditImageFragment,
        binding: FragmentEditImageBinding
    ) : this(binding, fragment, 2)

    override fun invoke() {
        when (taskType) {
            0 -> {
                binding.editorLayout.clearMaskDrawing()
                fragment.hideExpandLayout()
            }
            1 -> {
                val editorLayout = binding.editorLayout
                editorLayout.commitEraseMask()
                fragment.binding.constraintTwo.animateShow()
            }
            else -> {
                fragment.replaceFunction = ReplaceFun.NONE
                // The same copy becomes editorData and goes to pushHistory, and original is set on
                // it after the push. When there is no result, both get null.
                val copy = binding.editorLayout.resultEditorData?.run { copy() }
                fragment.editorData = copy
                fragment.pushHistory(copy)
                fragment.editorData?.run { original = true }
                fragment.restoreEditMode()
                fragment.replaceImageData?.clear()
                fragment.replaceImageData = null
            }
        }
    }
}
