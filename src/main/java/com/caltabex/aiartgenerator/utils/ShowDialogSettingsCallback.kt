/*
 * Shared Boolean callback whose invoke ignores its argument and does nothing.
 */
package com.caltabex.aiartgenerator.utils

internal object ShowDialogSettingsCallback : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
    }
}
