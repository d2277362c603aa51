/*
 * Glide request listener shared by two screens, where actionId selects the target's type: 0 means
 * a TypeThemeFragment and any other id a HistoryData item.
 */
package app.ui.typetheme

import android.os.Handler
import android.os.Looper
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.caltabex.aiartgenerator.model.HistoryData
import com.caltabex.aiartgenerator.ui.generate.type_with_theme.TypeThemeFragment

class GlideImageListener(
    private val target: Any,
    private val actionId: Int,
) : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        glideTarget: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // On the theme screen, onThemeImageShown runs on the main thread 250 ms after the image is
        // ready; for any other id the history item's isSelected is cleared. The cast throws if
        // target has the other type.
        if (actionId == 0) {
            Handler(Looper.getMainLooper()).postDelayed(
                { (target as TypeThemeFragment).onThemeImageShown() },
                250L
            )
        } else {
            (target as HistoryData).isSelected = false
        }
        // false lets Glide put the image into the view as usual.
        return false
    }

    /**
     * A failed theme image still releases the theme screen (without the image); other failures
     * are ignored.
     */
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        glideTarget: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        if (actionId == 0) {
            // Unlike the success path, this post has no delay.
            Handler(Looper.getMainLooper()).post { (target as TypeThemeFragment).onThemeImageShown() }
        }
        return false
    }
}
