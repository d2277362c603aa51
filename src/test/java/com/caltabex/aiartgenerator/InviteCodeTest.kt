/*
 * Exercises redeeming an invite code through the Settings sheet's enter-code dialog, checked
 * against device documents in the onboarding collection. One helper walks from Home through
 * Settings into the dialog's six code boxes. Another puts text on the clipboard and taps the paste
 * button twice: first to spread the code, then, once the button reads Continue, to submit it. One
 * test redeems a second device's code and checks credits, documents, preferences and the Settings
 * row. The other tries an empty clipboard, the device's own code, an unknown typed code and the
 * code of a device that redeemed this one. Each of those is refused with nothing credited.
 */
package com.caltabex.aiartgenerator

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.EnterInviteCodeViewModel
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.EnterInviteCodeFragment
import com.caltabex.aiartgenerator.ui.dialog.settings.SettingsDialog
import com.caltabex.aiartgenerator.ui.main.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J17: an invite code entered from Settings, pasted over the six boxes and redeemed. */
@RunWith(RobolectricTestRunner::class)
class InviteCodeTest {
    @get:Rule val app = AppRule()

    /** The click helper's debounce time is process-wide; each test starts on a fresh clock. */

    private fun referralCode(device: String): String? = app.document("onboarding", device)?.get("referralCode") as String?

    private fun credits(device: String) = (app.document("onboarding", device)!!["credits"] as Number).toInt()

    /** Home → settings → "Enter code" → the dialog's own "Enter code": the six boxes stand ready. */
    private fun openCodeBoxes(): Pair<SettingsDialog, EnterInviteCodeFragment> {
        val settings = app.openSettings()
        val fm = app.activity.supportFragmentManager
        app.click(settings.binding.btnEnterCodeBellow)
        val enter = fm.findFragmentByTag("EnterInviteCodeFragment") as EnterInviteCodeFragment
        app.click(enter.binding.btnEnterCode)
        // The six boxes become visible only after the dialog's own Enter code tap.
        assertEquals(View.VISIBLE, enter.binding.layoutInvitationCode.visibility)
        return settings to enter
    }

    /** Puts [code] on the clipboard, taps Paste (spreads it over the boxes), then Continue. */
    private fun pasteAndSubmit(enter: EnterInviteCodeFragment, code: String) {
        val clipboard = app.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("code", code))
        app.click(enter.binding.btnPasteCode)
        val boxes = with(enter.binding) { listOf(edtCode1, edtCode2, edtCode3, edtCode4, edtCode5, edtCode6) }
        // The boxes hold the code after keeping only letters and digits, upper-casing and taking
        // six; for example, " abc-DEF1 " becomes ABCDEF.
        assertEquals(code.filter { it.isLetterOrDigit() }.uppercase().take(6), boxes.joinToString("") { it.text })
        // Once the boxes are filled, the same button reads Continue, so the second click submits
        // instead of pasting.
        assertEquals(app.context.getString(R.string.txt_continue), enter.binding.tvPasteCode.text.toString())
        app.click(enter.binding.btnPasteCode)
    }

    @Test
    fun redeemingAnotherDevicesCodeGivesBothFiveCredits() {
        val (settings, enter) = openCodeBoxes()
        // the other device's document, made as the app makes one for a new device
        MainViewModel(app.context as Application).createDataUserOnBoarding(OTHER, 3)
        app.waitFor { referralCode(OTHER) != null }
        val code = referralCode(OTHER)!!
        val mine = credits(AppRule.DEVICE)

        // The first three characters are lower-cased, a hyphen is inserted and spaces pad both
        // ends, so a successful redeem also shows that paste normalises the code.
        pasteAndSubmit(enter, " ${code.lowercase().substring(0, 3)}-${code.substring(3)} ")
        app.waitFor { enter.binding.layoutValidCodeSuccess.visibility == View.VISIBLE }
        // Both sides gain 5: the inviter goes from 3 to 8, and this device gains 5 over its
        // earlier count.
        assertEquals(3 + 5, credits(OTHER))
        assertEquals(mine + 5, credits(AppRule.DEVICE))
        assertEquals(code, app.document("onboarding", AppRule.DEVICE)!!["inviteCode"])
        assertEquals(code, app.prefs().getString("INVITE_CODE", ""))
        // Preferences mirror the document: the redeemed code and the new credit total are stored
        // locally too.
        assertEquals(mine + 5, app.prefs().getInt("CREDITS", -1))
        // Settings no longer offers the invite code
        assertEquals(View.GONE, settings.binding.layoutEnterCode.visibility)
        app.click(enter.binding.btnContinue)
        assertEquals(null, app.activity.supportFragmentManager.findFragmentByTag("EnterInviteCodeFragment"))
    }

    /** Own code, an unknown code and a code of someone this device invited: refused, nothing credited. */
    @Test
    fun ownUnknownAndMutualCodesAreRefused() {
        val (settings, enter) = openCodeBoxes()
        val own = referralCode(AppRule.DEVICE)!!
        val boxes = with(enter.binding) { listOf(edtCode1, edtCode2, edtCode3, edtCode4, edtCode5, edtCode6) }
        // Paste with nothing on the clipboard pastes nothing
        (app.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).clearPrimaryClip()
        app.click(enter.binding.btnPasteCode)
        assertEquals("", boxes.joinToString("") { it.text })
        // Reused for every refused case: it takes a credit snapshot, submits (the boxes are
        // already full, so this tap submits), waits for the error, and checks that neither
        // document nor preferences gained an invite code and the Settings row is still offered.
        fun submitRefused() {
            val mine = credits(AppRule.DEVICE)
            app.click(enter.binding.btnPasteCode)
            app.waitFor { enter.binding.tvMessageError.visibility == View.VISIBLE }
            assertEquals(mine, credits(AppRule.DEVICE))
            assertEquals("", app.document("onboarding", AppRule.DEVICE)!!["inviteCode"] ?: "")
            assertEquals("", app.prefs().getString("INVITE_CODE", ""))
            assertEquals(View.VISIBLE, settings.binding.layoutEnterCode.visibility)
        }
        // own code, pasted into the first box: it spreads over the six
        pasteInto(boxes[0], own)
        assertEquals(own, boxes.joinToString("") { it.text })
        submitRefused()
        // the error goes after its 3 s
        app.waitFor { enter.binding.tvMessageError.visibility == View.GONE }

        // an unknown code, typed box by box: letters made capitals, other signs refused
        boxes.forEach { it.setText("") }
        // A hyphen typed into a box is dropped at once.
        boxes[0].setText("-")
        assertEquals("", boxes[0].text.toString())
        "zz00zz".forEachIndexed { i, c -> boxes[i].setText(c.toString()) }
        assertEquals("ZZ00ZZ", boxes.joinToString("") { it.text })
        submitRefused()

        // the other device used this device's code; its own code is then refused here
        MainViewModel(app.context as Application).createDataUserOnBoarding(OTHER, 3)
        app.waitFor { referralCode(OTHER) != null }
        // OTHER redeems this device's code directly through the view model, bypassing the UI.
        EnterInviteCodeViewModel().onValidateCode(own, OTHER)
        app.waitFor { app.document("onboarding", OTHER)!!["inviteCode"] == own }
        val other = credits(OTHER)
        pasteInto(boxes[0], referralCode(OTHER)!!)
        submitRefused()
        // A refused mutual code also leaves the other device's credits unchanged.
        assertEquals(other, credits(OTHER))

        // no valid code: Skip, shown under the six boxes, leaves the dialog
        assertTrue(enter.binding.btnSkipCode.isShown)
        app.click(enter.binding.btnSkipCode)
        assertEquals(null, app.activity.supportFragmentManager.findFragmentByTag("EnterInviteCodeFragment"))
    }

    private fun pasteInto(box: EditText, text: String) {
        val clipboard = app.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("code", text))
        // Focus plus the paste menu item act like a long-press paste; idling the main looper lets
        // any posted spreading across boxes run before the caller reads them.
        box.requestFocus()
        box.onTextContextMenuItem(android.R.id.paste)
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        /**
         * A second device id, distinct from AppRule.DEVICE, used as the inviting device.
         */
        const val OTHER = "device0000000002"
    }
}
