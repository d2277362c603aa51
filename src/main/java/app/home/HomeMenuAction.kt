package app.home

import android.view.animation.PathInterpolator
import com.caltabex.aiartgenerator.ui.dialog.settings.SettingsDialog
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import app.util2.Interpolators

class HomeMenuAction(private val fragment: HomeFragment, private val kind : Int) : v4.Function0<Unit> {

    override fun invoke() {
        // Kind 0 opens the settings dialog, tagged with its class's simple name. Every other kind
        // opens the subscribe dialog.
        when(kind){
            0 -> {
                val interpolator: PathInterpolator = Interpolators.pathInterpolator
                val settingsDialog = SettingsDialog()
                settingsDialog.animator = androidx.core.animation.a_2(9)
                settingsDialog.show(
                    fragment.parentFragmentManager,
                    SettingsDialog::class.simpleName
                )
            }
            else -> fragment.showSubscribeDialog()
        }
    }

}
