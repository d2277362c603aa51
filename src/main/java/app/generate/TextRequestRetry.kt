package app.generate

import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.ui.process.ProcessFragment

/**
 * Resend of a text-to-image request (the image-to-image one is InviteCodeCallback kind 0): when
 * invoked with true, the same [data] goes out again with the same App Check [token].
 */
class TextRequestRetry(
    private val fragment: ProcessFragment,
    private val data: GenerateData,
    private val token: String
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        if (p1 == true) {
            fragment.requestAIArt(data, token)
        }
    }
}
