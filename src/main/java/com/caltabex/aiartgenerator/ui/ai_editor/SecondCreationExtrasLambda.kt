/*
 * Builds view-model creation extras from a lazily resolved store owner. It uses the owner's
 * default extras when it has a default factory, and CreationExtras.Empty otherwise.
 */
package com.caltabex.aiartgenerator.ui.ai_editor

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class SecondCreationExtrasLambda(private val lazyValue: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // The lazy owner is resolved on the first call only; later calls get the same instance.
        val owner = lazyValue.value
        return if (owner is HasDefaultViewModelProviderFactory)
            owner.defaultViewModelCreationExtras
        else
            CreationExtras.Empty
    }
}
