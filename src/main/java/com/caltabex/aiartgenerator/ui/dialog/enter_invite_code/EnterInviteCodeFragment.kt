/*
 * A dialog for entering a six-character invite code, one character per field, with separate panels
 * for entering the code, the invitation prompt and success. onCreateView looks up every view by
 * hand, builds the binding and styles the dialog window. It throws if any required view is
 * missing. onViewCreated then wires click, focus, text, key and editor listeners plus input
 * filters to the six fields. fillCodeFields spreads pasted text across the fields, and
 * updateContinueButton moves focus and relabels the paste button. validateCode shows a timed error
 * that hideError and onCountdownFinished clear, sharing the countdownTimer field.
 */
package com.caltabex.aiartgenerator.ui.dialog.enter_invite_code

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import ui.settings.actions.SettingsDialogAction
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.ui.dialog.loading.LoadingDialog
import app.binding.FragmentEnterInviteCodeBinding
import com.caltabex.aiartgenerator.ui.dialog.enter_invite_code.EnterInviteCodeViewModel
import invitecode.InviteCodeCallback
import invitecode.InviteCodeFocusListener
import invitecode.InviteCodeKeyListener
import invitecode.InviteCodeTextWatcher
import advance.typing.listeners.EditorActionHandler
import app.dialog.FunctionObserver
import app.preview.UiCountDownTimer
import app.util2.RegexInputFilter
import app.util2.AppUtils.bindClickAction
import app.util2.AppUtils.hideKeyboard
import app.util2.AppUtils.showKeyboard

class EnterInviteCodeFragment : DialogFragment() {
    /**
     * Assigned only on the success path of onCreateView, so every later method assumes
     * onCreateView returned normally; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentEnterInviteCodeBinding

    /**
     * Created lazily on first access and scoped to this fragment, so it outlives view recreation
     * while the fragment lives.
     */
    val viewModel: EnterInviteCodeViewModel by viewModels()
    var loadingDialog: LoadingDialog? = null
    /**
     * validateCode replaces this on each failed check, and hideError cancels whichever timer is
     * current.
     */
    var countdownTimer: UiCountDownTimer? = null
    var pendingRequest: SettingsDialogAction? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the DialogFragment attaches the returned view to its
        // dialog itself.
        val view = inflater.inflate(R.layout.fragment_enter_invite_code, container, false)
        // Id of the view being looked up, reported when it is missing
        var id = R.id.btn_continue
        // Each lookup first stores its id, so a null result exits the labelled block with id
        // naming the missing view. For example, if edt_code_3 is absent, the block stops there and
        // the throw below reports edt_code_3.
        run missingId@{
            val btnContinue = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@missingId
            id = R.id.btn_enter_code
            val btnEnterCode = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@missingId
            id = R.id.btn_paste_code
            val btnPasteCode = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@missingId
            id = R.id.btn_skip
            // Only checked for presence; the result is not kept, because the binding constructor
            // takes no skip view.
            ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@missingId
            id = R.id.btn_skip_code
            val btnSkipCode = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@missingId
            id = R.id.edt_code_1
            val edtCode1 = ViewBindings.findChildViewById<EditText>(view, id) ?: return@missingId
            id = R.id.edt_code_2
            val edtCode2 = ViewBindings.findChildViewById<EditText>(view, id) ?: return@missingId
            id = R.id.edt_code_3
            val edtCode3 = ViewBindings.findChildViewById<EditText>(view, id) ?: return@missingId
            id = R.id.edt_code_4
            val edtCode4 = ViewBindings.findChildViewById<EditText>(view, id) ?: return@missingId
            id = R.id.edt_code_5
            val edtCode5 = ViewBindings.findChildViewById<EditText>(view, id) ?: return@missingId
            id = R.id.edt_code_6
            val edtCode6 = ViewBindings.findChildViewById<EditText>(view, id) ?: return@missingId
            // The guidelines are looked up without a null check, so a missing guideline does not
            // stop binding.
            ViewBindings.findChildViewById<Guideline>(view, R.id.guideline1)
            ViewBindings.findChildViewById<Guideline>(view, R.id.guideline2)
            id = R.id.layout_enter_code
            val layoutEnterCode = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@missingId
            id = R.id.layout_invitation_code
            val layoutInvitationCode = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@missingId
            id = R.id.layout_valid_code_success
            val layoutValidCodeSuccess = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@missingId
            id = R.id.tv_congratulation
            val tvCongratulation = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missingId
            id = R.id.tv_message_error
            val tvMessageError = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missingId
            id = R.id.tv_paste_code
            val tvPasteCode = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missingId
            // The cast requires the layout's root to be a ConstraintLayout; any other root throws
            // ClassCastException here.
            binding = FragmentEnterInviteCodeBinding(
                view as ConstraintLayout, btnContinue, btnEnterCode, btnPasteCode, btnSkipCode,
                edtCode1, edtCode2, edtCode3, edtCode4, edtCode5, edtCode6,
                layoutEnterCode, layoutInvitationCode, layoutValidCodeSuccess,
                tvCongratulation, tvMessageError, tvPasteCode
            )
            // DialogFragment sets the dialog's content after onCreateView returns, and
            // requestFeature must run before content is set.
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
            // ARGB 0 is fully transparent, so only the layout's own background shows.
            dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
            // Back presses and outside touches no longer close the dialog; it closes only through
            // the dismiss calls bound below.
            isCancelable = false
            return binding.root
        }
        // getResourceName returns the full "package:type/entry" form, which makes the message
        // readable.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart has shown the dialog, overriding the default dialog width with
        // full screen width.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Using viewLifecycleOwner removes the observer when the view is destroyed, so updates
        // never reach a stale binding.
        viewModel.getInviteCodeResult().observe(
            viewLifecycleOwner, FunctionObserver(2, InviteCodeCallback(this, 0))
        )
        binding.apply {
            binding.layoutInvitationCode.visibility = View.GONE
            binding.layoutEnterCode.visibility = View.VISIBLE
            binding.layoutValidCodeSuccess.visibility = View.GONE
            edtCode1.requestFocus()
            edtCode1.showKeyboard()

            val color = ContextCompat.getColor(requireContext(), R.color.pink)
            val spannable = SpannableString("You've earned 5 free credits from\nusing invite code!")

            // The phrase must occur literally in the text, because a -1 index would make setSpan
            // throw. Here "You've earned " is 14 characters, so the pink span covers 14 to 28.
            val indexFreeCredit = spannable.indexOf("5 free credits")
            spannable.setSpan(
                ForegroundColorSpan(color), indexFreeCredit, indexFreeCredit + "5 free credits".length, 0
            )

            tvCongratulation.text = spannable
            btnSkipCode.bindClickAction { dismiss() }
            btnContinue.bindClickAction { dismiss() }
            // Swaps panels so that only the invitation layout is visible.
            btnEnterCode.bindClickAction {
                layoutInvitationCode.visibility = View.VISIBLE
                layoutEnterCode.visibility = View.GONE
                layoutValidCodeSuccess.visibility = View.GONE
            }
            btnPasteCode.bindClickAction(PasteOrSubmitInviteCodeAction(this@EnterInviteCodeFragment))

            // Each field's focus listener gets its position, 0 to 5, together with the binding.
            edtCode1.run { setOnFocusChangeListener(InviteCodeFocusListener(this@apply, 0)) }
            edtCode2.run { setOnFocusChangeListener(InviteCodeFocusListener(this@apply, 1)) }
            edtCode3.run { setOnFocusChangeListener(InviteCodeFocusListener(this@apply, 2)) }
            edtCode4.run { setOnFocusChangeListener(InviteCodeFocusListener(this@apply, 3)) }
            edtCode5.run { setOnFocusChangeListener(InviteCodeFocusListener(this@apply, 4)) }
            edtCode6.run { setOnFocusChangeListener(InviteCodeFocusListener(this@apply, 5)) }
            val editTexts = mutableListOf(edtCode1, edtCode2, edtCode3, edtCode4, edtCode5, edtCode6)

            edtCode1.addTextChangedListener(InviteCodeTextWatcher(this@apply, this@EnterInviteCodeFragment, 0))
            edtCode2.addTextChangedListener(InviteCodeTextWatcher(this@apply, this@EnterInviteCodeFragment, 1))
            edtCode3.addTextChangedListener(InviteCodeTextWatcher(this@apply, this@EnterInviteCodeFragment, 2))
            edtCode4.addTextChangedListener(InviteCodeTextWatcher(this@apply, this@EnterInviteCodeFragment, 3))
            edtCode5.addTextChangedListener(InviteCodeTextWatcher(this@apply, this@EnterInviteCodeFragment, 4))
            edtCode6.addTextChangedListener(InviteCodeTextWatcher(this@apply, this@EnterInviteCodeFragment, 5))
            // Key listener indices run in reverse field order: edtCode6 gets 0 and edtCode2 gets
            // 4. edtCode1 gets no key listener.
            edtCode6.setOnKeyListener(InviteCodeKeyListener(this@apply, this@EnterInviteCodeFragment, 0))
            edtCode5.setOnKeyListener(InviteCodeKeyListener(this@apply, this@EnterInviteCodeFragment, 1))
            edtCode4.setOnKeyListener(InviteCodeKeyListener(this@apply, this@EnterInviteCodeFragment, 2))
            edtCode3.setOnKeyListener(InviteCodeKeyListener(this@apply, this@EnterInviteCodeFragment, 3))
            edtCode2.setOnKeyListener(InviteCodeKeyListener(this@apply, this@EnterInviteCodeFragment, 4))
            // Each field gets its own callback instance. Its filters run in order: AllCaps
            // upper-cases, the regex filter checks the character against [a-zA-Z0-9], and
            // LengthFilter keeps at most one character.
            editTexts.forEach {
                val callback = InviteCodeCallback(this@EnterInviteCodeFragment, 1)
                it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                it.filters = arrayOf(
                    InputFilter.AllCaps(),
                    RegexInputFilter(callback, Regex("[a-zA-Z0-9]")),
                    InputFilter.LengthFilter(1)
                )
                it.setOnEditorActionListener(EditorActionHandler(it, 2))
            }
        }
    }

    /**
     * Returns the field's text, or "" when it is empty or not alphanumeric. On failure it
     * refocuses the field, shows the error, starts a fresh timer with 3 and reopens the keyboard.
     * For example, "A" returns "A" and "" returns "".
     */
    fun validateCode(text : EditText) : String {
        var code = text.text.toString()
        if (code.isEmpty() || !code.matches(Regex("^[a-zA-Z0-9]*$"))) {
            text.requestFocus()
            binding.tvMessageError.visibility = View.VISIBLE
            countdownTimer = UiCountDownTimer(this, 3)
            countdownTimer!!.start()
            text.showKeyboard()
            return ""
        }
        return code
    }

    /** The error has been shown for its 3 s: it goes away. */
    fun onCountdownFinished() {
        // The timer can finish after the view is gone; without a view the binding's views are
        // stale, so it does nothing.
        if (view == null) return
        hideError()
    }

    fun hideError() {
        // Cancelling stops a pending finish from hiding a later error early; a null timer is
        // skipped.
        countdownTimer?.cancel()
        binding.tvMessageError.visibility = View.GONE
    }

    /**
     * With any field empty, it focuses the first empty one and labels the button Paste. Only when
     * all six are filled does it clear focus, hide the keyboard and label it Continue. For
     * example, with fields A, B and an empty third, focus goes to the third.
     */
    fun updateContinueButton() {
        val _editTextList = mutableListOf(
            binding.edtCode1, binding.edtCode2, binding.edtCode3,
            binding.edtCode4, binding.edtCode5, binding.edtCode6
        )
        for (text in _editTextList) {
            if (text.text.toString().isEmpty()) {
                val index = _editTextList.indexOfFirst { it.text.isEmpty() }
                if (index >= 0) {
                    _editTextList[index].requestFocus()
                }
                // Falls back to the literal label when the fragment is detached and context is
                // null.
                binding.tvPasteCode.text = context?.getString(R.string.txt_paste) ?: "Paste"
                return
            }
        }
        _editTextList.forEach {
            it.clearFocus()
        }
        hideKeyboard()
        binding.tvPasteCode.text = context?.getString(R.string.txt_continue) ?: "Continue"
    }

    /**
     * Removes non-alphanumerics, keeps at most 6 characters and writes them left to right; setText
     * also runs the filters and text watchers on each field. For example, "ab-12 cd9x" becomes
     * "ab12cd9x", then "ab12cd", stored as A, B, 1, 2, C, D.
     */
    fun fillCodeFields(text: String) {
        val input = text.replace(Regex("[^a-zA-Z0-9]"), "")
        hideError()
        val editTexts = listOf(
            binding.edtCode1, binding.edtCode2, binding.edtCode3,
            binding.edtCode4, binding.edtCode5, binding.edtCode6
        )
        val trimmedInput = if (input.length > 6) input.take(6) else input
        // Clearing first keeps old characters out of the trailing fields. With "AB1", fields 4 to
        // 6 end up empty and updateContinueButton focuses field 4.
        editTexts.forEach { it.setText("") }
        trimmedInput.forEachIndexed { index, char -> editTexts[index].setText(char.toString()) }
        updateContinueButton()
    }
}
