/*
 * Holds one LiveData of StatusAndroidId, created on the first read of statusLiveData and then
 * shared by every observer of this ViewModel.
 */
package advance.typing.listeners

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.caltabex.aiartgenerator.utils.StatusAndroidId

/**
 * State of the typing screen: the device status (StatusAndroidId) once it is known; the screen
 * hides the Home bottom bar when it arrives.
 */
class TypingViewModel : ViewModel() {
    val statusLiveData by lazy {
        MutableLiveData<StatusAndroidId>()
    }
}
