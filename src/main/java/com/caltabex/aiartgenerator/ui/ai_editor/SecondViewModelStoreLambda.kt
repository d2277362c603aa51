/*
 * Resolves the lazy owner on the first call and returns that owner's ViewModelStore.
 */
package com.caltabex.aiartgenerator.ui.ai_editor

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class SecondViewModelStoreLambda(private val lazyValue: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    override fun invoke() = lazyValue.value.viewModelStore
}
