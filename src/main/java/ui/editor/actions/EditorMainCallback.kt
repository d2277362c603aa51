/*
 * Runs one of two editor actions when invoked, chosen by mode: mode 0 starts picking an image, and
 * any other mode opens the subscription sheet. For mode 0, a signed-in MainActivity host opens the
 * picker and shows loading right away. Otherwise the status from ActivityHelper decides: OPEN also
 * opens the picker, OPEN_HIGH marks the fragment as processing and ends the billing connection,
 * and any other status does nothing.
 */
package ui.editor.actions

import app.subscription.ActivityHelper
import com.bumptech.glide.SubscribeSheetFlag
import com.caltabex.aiartgenerator.ui.ai_editor_main.AiEditorMainFragment
import com.caltabex.aiartgenerator.ui.main.MainActivity
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment
import com.caltabex.aiartgenerator.utils.StatusAndroidId

class EditorMainCallback(
    val fragment: AiEditorMainFragment,
    val mode : Int) : Function0<Unit> {
    override fun invoke() {
        when(mode){
            0 -> {
                val mainActivity = fragment.activity as? MainActivity
                if (mainActivity?.isSignedIn == true) {
                    fragment.openImagePicker()
                    fragment.setLoadingState(true)
                } else {
                    // status is null when the fragment has no activity, and null falls into the
                    // empty else branch.
                    val status = fragment.activity?.let {
                        ActivityHelper.getStatusAndroidId(
                            it
                        )
                    }
                    when(status){
                        StatusAndroidId.OPEN ->{
                            fragment.openImagePicker()
                            fragment.setLoadingState(true)
                        }
                        StatusAndroidId.OPEN_HIGH ->{
                            fragment.isProcessing = true
                            fragment.viewModel.endBillingConnection()
                        }
                        else -> {}
                    }
                }
            }
            else -> {
                val fragmentManager = fragment.parentFragmentManager
                // The sheet gets a mode-0 SubscribeCallback for the same fragment, attached before
                // show is called.
                val purchaseCallback =
                    SubscribeCallback(fragment, 0)
                val paymentFragment = SubscribeFragment()
                paymentFragment.purchaseHelper =  purchaseCallback
                // The shared flag is cleared before the dialog is shown
                if (SubscribeSheetFlag.canOpen) {
                    SubscribeSheetFlag.canOpen = false
                    paymentFragment.show(fragmentManager, SubscribeFragment::class.simpleName)
                }
            }
        }

    }

}
