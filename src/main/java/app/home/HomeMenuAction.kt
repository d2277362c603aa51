package app.home

import com.caltabex.aiartgenerator.ui.dialog.settings.SettingsDialog
import com.caltabex.aiartgenerator.ui.home.HomeFragment

class HomeMenuAction(private val fragment: HomeFragment, private val kind : Int) : () -> Unit {

    override fun invoke() {
        // Kind 0 opens the settings dialog, tagged with its class's simple name. Every other kind
        // opens the subscribe dialog.
        when(kind){
            0 -> {
                // The dialog's own animator is only ever assigned, never read, so none is set.
                val settingsDialog = SettingsDialog()
                settingsDialog.show(
                    fragment.parentFragmentManager,
                    SettingsDialog::class.simpleName
                )
            }
            else -> fragment.showSubscribeDialog()
        }
    }

}
