package app.ui.typetheme

import android.os.Handler
import android.os.Looper
import app.listeners.ImageListener
import app.target.ImageTarget
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.caltabex.aiartgenerator.model.HistoryData
import com.caltabex.aiartgenerator.ui.generate.type_with_theme.TypeThemeFragment

/**
 * target must be a TypeThemeFragment when actionId is 0 and a HistoryData otherwise. A mismatch
 * throws ClassCastException.
 */
class GlideImageListener(
    private val target: Any,
    private val actionId: Int,
) : ImageListener {
    override fun onResourceReady(resource: Any?, model: Any, dataSource: DataSource) {
        if (actionId == 0) {
            // Posted to the main looper to run 250 ms later instead of inside this callback.
            Handler(Looper.getMainLooper()).postDelayed(
                androidx.constraintlayout.helper.widget.a_2(target as TypeThemeFragment, 19),
                250L
            )
        } else {
            (target as HistoryData).isSelected = false
        }
    }

    /**
     * Load failures are ignored.
     */
    override fun onLoadFailed(e: GlideException?, glideTarget: ImageTarget<*>) {}
}
