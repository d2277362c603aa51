/*
 * Handles a single tap on the invite-code dialog, and does one of two jobs. If any of the six code
 * boxes is empty, it pastes the clipboard into them. If all six hold text, it joins them into one
 * code and submits it. On submit it validates each box in order and shows the fragment's shared
 * loading dialog. It then hands the code and the device's ANDROID_ID to the view model on the IO
 * dispatcher.
 */
package com.caltabex.aiartgenerator.ui.dialog.enter_invite_code

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Context
import android.provider.Settings
import androidx.lifecycle.viewModelScope
import com.caltabex.aiartgenerator.ui.dialog.loading.LoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PasteOrSubmitInviteCodeAction(private val fragment: EnterInviteCodeFragment) : () -> Unit {
    override fun invoke() {
        val binding = fragment.binding
        fragment.hideError()

        // These are the six boxes in reading order. Their order decides the order of the
        // characters in the submitted code.
        val nonBlank = mutableListOf(
            binding.codeInput1,
            binding.codeInput2,
            binding.codeInput3,
            binding.codeInput4,
            binding.codeInput5,
            binding.codeInput6,
        )
        // While any field is still empty, fill the fields from the clipboard instead of submitting
        if (nonBlank.any { it.text.isEmpty() }) {
            val paste =
                fragment.requireContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

            // Only the first clip item is used. If there is no clip, or the item has no text,
            // nothing happens.
            paste.primaryClip?.getItemAt(0)?.text?.let { fragment.fillCodeFields(it.toString()) }
        } else {
            fragment.hideError()
            // Each box is checked in turn. The first one that yields an empty string ends the tap
            // at once, so no boxes after it are checked and nothing is submitted.
            val code = fragment.validateCode(binding.codeInput1).ifEmpty { return }
            val code2 = fragment.validateCode(binding.codeInput2).ifEmpty { return }
            val code3 = fragment.validateCode(binding.codeInput3).ifEmpty { return }
            val code4 = fragment.validateCode(binding.codeInput4).ifEmpty { return }
            val code5 = fragment.validateCode(binding.codeInput5).ifEmpty { return }
            val code6 = fragment.validateCode(binding.codeInput6).ifEmpty { return }
            // The six checked pieces are joined in box order. For example, boxes
            // "A","B","C","1","2","3" give "ABC123".
            val codeStr = code + code2 + code3 + code4 + code5 + code6
            // If the fragment is no longer attached to a context, the tap ends quietly after
            // validation.
            if (fragment.context != null) {
                @SuppressLint("HardwareIds")
                val androidId = Settings.Secure.getString(
                    fragment.requireContext().contentResolver,
                    Settings.Secure.ANDROID_ID,
                )
                // One LoadingDialog instance is created lazily and reused on later submits.
                if (fragment.loadingDialog == null) fragment.loadingDialog = LoadingDialog()
                fragment.loadingDialog?.show(fragment.parentFragmentManager, "LoadingDialog")

                fragment.viewModel.apply {
                    // The id is asserted non-null here, before the coroutine starts.
                    val deviceId = androidId!!
                    viewModelScope.launch(Dispatchers.IO) {
                        onValidateCode(codeStr, deviceId)
                    }
                }
            }
        }
    }
}
