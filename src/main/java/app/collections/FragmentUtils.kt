package app.collections

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import app.util2.AppUtils
import com.caltabex.aiartgenerator.ui.main.MainActivity

/**
 * Screen-state helpers shared by the generation callbacks: the loading layer of MainActivity and
 * the answer to a refused (HTTP 403) request.
 */
object FragmentUtils {

    /** Hides MainActivity's loading layer; [animated] fades it out instead of hiding it at once. */
    fun Activity.hideLoading(animated: Boolean) {
        val layout = (this as? MainActivity)?.binding?.layoutLoading ?: return
        if (animated) {
            layout.animate().alpha(0f).setDuration(200L).withEndAction {
                layout.visibility = View.GONE
                layout.alpha = 1f
            }.start()
        } else {
            layout.visibility = View.GONE
        }
    }

    fun hideLoading(fragment: Fragment) {
        fragment.activity?.hideLoading(false)
    }

    /**
     * The server refused the request (403: the prompt or image breaks the content rules): the
     * loading layer goes and the content notice is shown.
     */
    fun handleForbidden(fragment: Fragment) {
        hideLoading(fragment)
        AppUtils.showForbiddenDialog(fragment)
    }

    fun showAccessDenied(fragment: Fragment) = handleForbidden(fragment)
}
