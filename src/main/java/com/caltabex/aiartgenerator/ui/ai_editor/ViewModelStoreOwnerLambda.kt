/*
 * Invokes FragmentOwnerLambda and returns its fragment as the ViewModelStoreOwner.
 */
package com.caltabex.aiartgenerator.ui.ai_editor

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerLambda(private val provider: FragmentOwnerLambda) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = provider()
}
