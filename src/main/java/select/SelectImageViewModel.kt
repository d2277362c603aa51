/*
 * The lazy delegate creates the LiveData on first access, and the ViewModel keeps it across
 * configuration changes.
 */
package select

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Holds the photo picked on the AI Filter theme screen (its Uri string), across view re-creation. */
class SelectImageViewModel : ViewModel() {
    val imageLiveData: MutableLiveData<String?> by lazy { MutableLiveData<String?>() }
}
