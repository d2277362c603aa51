/*
 * This handles failure of the users document read. The stack trace is printed and ERROR is posted;
 * postValue allows the call from any thread.
 */
package listener

import com.caltabex.aiartgenerator.ui.dialog.settings.SettingsViewModel
import com.caltabex.aiartgenerator.utils.StatusAndroidId
import com.google.android.gms.tasks.OnFailureListener

/** The users/{ANDROID_ID} read failed: the device status stays unknown (ERROR). */
class DataFirestoreFailureListener(private val viewModel: SettingsViewModel) : OnFailureListener {
    override fun onFailure(e: Exception) {
        e.printStackTrace()
        viewModel.statusAndroidIDAdded.postValue(StatusAndroidId.ERROR)
    }
}
