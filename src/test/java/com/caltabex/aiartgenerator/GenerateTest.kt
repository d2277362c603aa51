/*
 * Covers typing a prompt on the Generate tab. openTyping launches Home, opens the Generate tab,
 * and taps its prompt box to reach the typing screen. generate types a prompt there as a listed
 * device, which skips the credits popup. Outcomes are read from the fragment manager (credits
 * popup, result, preview, error dialogs), from the CREDITS preference and from the onboarding
 * document. The error test points the API at a closed port through the api.port system property
 * and restores the old value afterwards.
 */
package com.caltabex.aiartgenerator

import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.fragment.app.DialogFragment
import com.caltabex.aiartgenerator.ui.advanced.advance_typing.AdvanceTypingFragment
import com.caltabex.aiartgenerator.ui.dialog.GenerateErrorDialog
import com.caltabex.aiartgenerator.ui.dialog.creadits.CreditsPopup
import com.caltabex.aiartgenerator.ui.dialog.nsfw.GenerateNSFWDialog
import com.caltabex.aiartgenerator.ui.generate.GenerateFragment
import com.caltabex.aiartgenerator.ui.preview_discover.PreviewDiscoverFragment
import com.caltabex.aiartgenerator.ui.preview_discover.ResultFragment
import com.caltabex.aiartgenerator.ui.subscribe.SubscribeFragment
import com.google.firebase.firestore.FirebaseFirestore
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J4: a prompt typed on the Generate tab, the credits gate, and the Process screen's error paths. */
@RunWith(RobolectricTestRunner::class)
class GenerateTest {
    @get:Rule val app = AppRule()

    /** Home with onboarding finished (listed device when [added]), the automatic paywall closed, the typing screen open. */
    private fun openTyping(added: Boolean = false): AdvanceTypingFragment {
        val home = app.launchHome(listed = added)
        // Fragments are added asynchronously, so after each tap the test polls until the next
        // screen has a view.
        home.binding.btnTabGenerate.performClick()
        app.waitFor { app.find<GenerateFragment>()?.view != null }
        app.idle()
        app.find<GenerateFragment>()!!.binding.edtGenerate.performClick()
        app.waitFor { app.find<AdvanceTypingFragment>()?.view != null }
        app.idle()
        return app.find<AdvanceTypingFragment>()!!
    }

    private fun generate(prompt: String) {
        val typing = openTyping(added = true)
        typing.binding.edtGenerate.setText(prompt)
        typing.binding.btnGenerate.performClick()
    }

    private fun previewShowsImage(): BitmapDrawable {
        app.waitFor { (app.find<PreviewDiscoverFragment>()?.view != null) }
        val preview = app.find<PreviewDiscoverFragment>()!!
        app.waitFor { preview.binding.imgDiscover.drawable is BitmapDrawable }
        return preview.binding.imgDiscover.drawable as BitmapDrawable
    }

    /**
     * Idles before the click so the dialog's views exist, and after it so the click's effects have
     * run.
     */
    private fun click(dialog: DialogFragment, id: Int) {
        app.idle()
        dialog.dialog!!.findViewById<View>(id)!!.performClick()
        app.idle()
    }

    @Test
    fun typedPromptGeneratesWithACreditAndThePreviewShowsTheServersImage() {
        val typing = openTyping()
        typing.binding.edtGenerate.setText("a red fox in the snow")
        typing.binding.btnGenerate.performClick()
        // An unlisted device that still has credits must confirm spending one in the popup.
        app.waitFor { app.find<CreditsPopup>()?.view != null }
        val popup = app.find<CreditsPopup>()!!
        assertEquals(View.VISIBLE, popup.binding.btnGenerate.visibility)
        app.idle()
        popup.binding.btnGenerate.performClick()

        val image = previewShowsImage().bitmap
        // the server's default ratio is 3:4
        assertEquals(3.0 / 4, image.width.toDouble() / image.height, 0.01)
        // the credit is spent, here and in the device's document
        assertEquals(4, app.prefs().getInt("CREDITS", -1))
        app.waitFor { app.document("onboarding", AppRule.DEVICE)?.get("credits") == 4L }
    }

    @Test
    fun listedDeviceGeneratesWithoutTheCreditsPopup() {
        // the prompt typed comes back to the box; the quick button then generates at once
        val typing = openTyping(added = true)
        typing.binding.edtGenerate.setText("a castle on a hill")
        // Closing the keyboard closes the typing screen and carries its text back to the tab's
        // prompt box.
        typing.binding.btnDisableKeyboardManual.performClick()
        app.waitFor { app.find<AdvanceTypingFragment>() == null }
        val tab = app.find<GenerateFragment>()!!
        assertEquals("a castle on a hill", tab.binding.edtGenerate.text.toString())
        app.idle()
        tab.binding.btnQuick.performClick()
        app.waitFor { app.find<ResultFragment>() != null }
        assertNull(app.find<CreditsPopup>())
        // No credit is taken, so the balance is still 5.
        assertEquals(5, app.prefs().getInt("CREDITS", -1))
    }

    @Test
    fun unpaidWithoutCreditsIsOfferedOnlyTheUpgrade() {
        val typing = openTyping()
        // The balance is set to 0 in the document after launch. The app copies it into the
        // preferences, and the test waits for that before generating.
        FirebaseFirestore.getInstance().collection("onboarding").document(AppRule.DEVICE).update(mapOf("credits" to 0))
        app.waitFor { app.prefs().getInt("CREDITS", -1) == 0 }
        typing.binding.edtGenerate.setText("a castle on a hill")
        typing.binding.btnGenerate.performClick()
        app.waitFor { app.find<CreditsPopup>()?.view != null }
        val popup = app.find<CreditsPopup>()!!
        assertEquals(View.GONE, popup.binding.btnGenerate.visibility)
        app.idle()
        popup.binding.btnUpgrade.performClick()
        app.waitFor { app.find<SubscribeFragment>()?.view != null }
        assertNull(app.find<ResultFragment>())
    }

    @Test
    fun emptyPromptIsWarnedAndNothingIsSent() {
        val typing = openTyping()
        typing.binding.edtGenerate.setText("")
        typing.binding.btnGenerate.performClick()
        app.idle()
        // The empty prompt only raises a toast: neither the credits popup nor a result appears.
        assertEquals(app.context.getString(R.string.txt_empty_prompt), ShadowToast.getTextOfLatestToast())
        assertNull(app.find<CreditsPopup>())
        assertNull(app.find<ResultFragment>())
    }

    @Test
    fun failedRequestIsRetriedOnceThenTheErrorDialogTriesAgain() {
        val port = System.getProperty("api.port")
        // Binding port 0 gets a free port, which use closes at once, so requests to it are
        // refused.
        val deadPort = ServerSocket(0).use { it.localPort }
        try {
            System.setProperty("api.port", deadPort.toString())
            generate("a castle on a hill")
            app.waitFor { app.find<GenerateErrorDialog>()?.dialog != null }
        } finally {
            // Restored even on failure, so the try-again step and later tests reach the original
            // port.
            System.setProperty("api.port", port)
        }
        // the first start and one retry
        assertEquals(2, app.activity.getPreferences(0).getInt("NUMBER_GENERATE", 0))
        // With the port restored, try again must now succeed and show the image.
        click(app.find<GenerateErrorDialog>()!!, R.id.btn_try_again)
        previewShowsImage()
    }

    @Test
    fun refusedRequestShowsTheForbiddenDialog() {
        // the service refuses content that is not allowed with 403
        generate("a nude statue")
        // A refusal shows the NSFW dialog and never the generic error dialog.
        app.waitFor { app.find<GenerateNSFWDialog>()?.dialog != null }
        assertNull(app.find<GenerateErrorDialog>())
    }
}
