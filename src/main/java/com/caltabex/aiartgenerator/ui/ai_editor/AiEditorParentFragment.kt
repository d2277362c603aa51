/*
 * Shows the AI editor by placing a child AiEditorFragment inside this fragment's layout. onCreate
 * copies the image path from the fragment arguments. createBinding inflates a layout that must
 * contain the child container. setupViews then forwards whatever imagePath holds at that moment to
 * the new child.
 */
package com.caltabex.aiartgenerator.ui.ai_editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import app.binding.ConstraintVariantBinding

class AiEditorParentFragment : BaseFragment<ConstraintVariantBinding>() {
    /**
     * Stays empty until onCreate copies the IMAGE_PATH argument, and stays empty if no arguments
     * Bundle was set at all.
     */
    private var imagePath: String = ""

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ConstraintVariantBinding {
        // attachToRoot is false because the fragment framework attaches the returned root view
        // itself.
        val view: View = inflater.inflate(R.layout.fragment_ai_editor_parent, container, false)
        // Inflation fails immediately if the layout lacks the container that the child fragment is
        // placed into.
        if (ViewBindings.findChildViewById<FrameLayout>(view, R.id.child_root_layout_editor) == null) {
            val resourceName = view.resources.getResourceName(R.id.child_root_layout_editor)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        // The cast assumes the layout root is a ConstraintLayout. Any other root type throws
        // ClassCastException.
        return ConstraintVariantBinding(view as ConstraintLayout, 0)
    }

    override fun setupViews() {
        val navHostFragment = AiEditorFragment()
        val args = Bundle()
        // Forwards the path under the same IMAGE_PATH key that onCreate reads it from.
        args.putString("IMAGE_PATH", imagePath)
        navHostFragment.arguments = args
        val transaction = childFragmentManager.beginTransaction()
        // replace() swaps out any fragment already in the container instead of stacking a second
        // one.
        transaction.replace(R.id.child_root_layout_editor, navHostFragment)
        transaction.commit()
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing or null argument leaves the path as an empty string.
            imagePath = it.getString("IMAGE_PATH") ?: ""
        }
    }

}
