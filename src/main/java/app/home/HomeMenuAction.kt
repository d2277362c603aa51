/*
 * Acts as a click callback chosen by kind: 0 opens the settings dialog with its animator callback
 * attached, and any other value asks the fragment to show its subscribe dialog.
 */
package app.home

import com.caltabex.aiartgenerator.ui.dialog.settings.SettingsDialog
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.utils.ShowDialogSettingsCallback

class HomeMenuAction(private val fragment: HomeFragment, private val kind : Int) : () -> Unit {

    override fun invoke() {
        when(kind){
            0 -> {
                val settingsDialog = SettingsDialog()
                settingsDialog.animator = ShowDialogSettingsCallback
                // The dialog is shown in the parent fragment manager and tagged with the class's
                // simple name.
                settingsDialog.show(
                    fragment.parentFragmentManager,
                    SettingsDialog::class.simpleName
                )
            }
            else -> fragment.showSubscribeDialog()
        }
    }

}
