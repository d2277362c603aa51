/*
 * Returns the AiEditorFragment it was built with, typed as a Fragment, on each call.
 */
package com.caltabex.aiartgenerator.ui.ai_editor

import androidx.fragment.app.Fragment

class SecondFragmentOwnerLambda(private val fragment: AiEditorFragment) : () -> Fragment {
    override fun invoke() = fragment
}
