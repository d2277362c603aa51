package app.generate

import android.view.View
import androidx.viewbinding.ViewBinding

/**
 * View binding of dialog_upscale. UpscaleDialog fills the fields one by one after its own lookups,
 * so they are plain mutable references. [btn] is the button of the current choice and [container]
 * the sliding indicator (the names UpscaleAnimationAction and UpscaleDialogAction read).
 */
class UpscaleBinding : ViewBinding {
    lateinit var rootView: View
    lateinit var btn1080p: View
    lateinit var btn2k: View
    lateinit var btnClose: View
    lateinit var btnDone: View
    lateinit var btnUpscale: View
    lateinit var indicator: View
    lateinit var layoutPopup: View
    lateinit var toggleButtonGroup: View
    var btn: View? = null
    val container: View get() = indicator

    override fun getRoot(): View = rootView
}
