/*
 * Builds a bottom-sheet settings panel. onCreateView inflates the layout and wraps the looked-up
 * child views in a SettingsDialogBinding. onViewCreated then expands the sheet, clears its
 * container background, shows or hides sections by the stored device status, attaches click
 * handlers and fills the six code cells. The binding field is assigned in onCreateView and read
 * all through onViewCreated, so the fragment's usual create-then-view-created order is required.
 * The two view models are queried or ended depending on status, and three of their LiveData
 * streams are observed for the lifetime of the view.
 */
package com.caltabex.aiartgenerator.ui.dialog.settings

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TableRow
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.viewModels
import androidx.room.ThreeTargetAction
import androidx.viewbinding.ViewBindings

import app.advanced.DismissPopupListener
import app.advanced.FunctionObserver
import app.billing.SubscriptionViewModel
import app.binding.ConstraintVariantBinding
import app.binding.SettingsDialogBinding
import app.subscription.ActivityHelper.getStatusAndroidId
import app.util2.AppUtils

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.utils.StatusAndroidId

import ui.settings.actions.SettingsClickListener
import ui.settings.actions.SettingsDialogAction
import ui.settings.actions.SettingsDialogCallback

class SettingsDialog : BottomSheetDialogFragment() {
    /**
     * Supplies the style resource the fragment uses when it builds its dialog window.
     */
    override fun getTheme(): Int {
        return R.style.Theme_NoWiredStrapInNavigationBar
    }

    /**
     * viewModels() scopes the instance to this fragment and creates it lazily on first access.
     */
    val settingsViewModel: SettingsViewModel by viewModels()

    val codeViewModel: SubscriptionViewModel by viewModels()

    var animator: ((Boolean) -> Unit)? =
        null

    /**
     * Assigned only in onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: SettingsDialogBinding

    /**
     * Becomes true only when onViewCreated takes the UNCHECKED branch and starts the device-id
     * lookup.
     */
    var isDeviceIdFetched = false

    // Looks up a child view that the layout must contain, failing like a generated view binding.
    private fun <T : View> findRequiredView(root: View, id: Int): T =
        ViewBindings.findChildViewById<T>(root, id)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(root.resources.getResourceName(id))
            )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment attaches the returned view itself.
        val view = inflater.inflate(R.layout.dialog_settings, container, false)
        val btnClose: ImageView = findRequiredView(view, R.id.btn_close)
        val btnCopyReferral: ImageView = findRequiredView(view, R.id.btn_copy_referral)
        val btnEnterCode: TextView = findRequiredView(view, R.id.btn_enter_code)
        val btnEnterCodeBellow: TextView = findRequiredView(view, R.id.btn_enter_code_bellow)
        val btnFeedback: LinearLayout = findRequiredView(view, R.id.btn_feedback)
        val btnManageSub: TextView = findRequiredView(view, R.id.btn_manage_sub)
        val btnShareApp: LinearLayout = findRequiredView(view, R.id.btn_share_app)
        // These two lookups return null instead of throwing when the layout lacks the guideline.
        val guideline1: Guideline? = ViewBindings.findChildViewById(view, R.id.guideline1)
        val guideline2: Guideline? = ViewBindings.findChildViewById(view, R.id.guideline2)
        // guideline75, layout1, layoutReferral, tvTitle and tvUpgrade are not passed to the
        // binding, but their lookups still throw if the layout omits them.
        val guideline75: Guideline = findRequiredView(view, R.id.guideline75)
        val layout1: TableRow = findRequiredView(view, R.id.layout_1)
        // Assumes the layout's root element is a ConstraintLayout; any other root throws
        // ClassCastException.
        val rootLayout = view as ConstraintLayout
        val layoutEnterCode: ConstraintLayout = findRequiredView(view, R.id.layout_enter_code)
        val layoutReferral: LinearLayout = findRequiredView(view, R.id.layout_referral)
        val layoutSubs: CardView = findRequiredView(view, R.id.layout_subs)
        val tvCode1: TextView = findRequiredView(view, R.id.tv_code_1)
        val tvCode2: TextView = findRequiredView(view, R.id.tv_code_2)
        val tvCode3: TextView = findRequiredView(view, R.id.tv_code_3)
        val tvCode4: TextView = findRequiredView(view, R.id.tv_code_4)
        val tvCode5: TextView = findRequiredView(view, R.id.tv_code_5)
        val tvCode6: TextView = findRequiredView(view, R.id.tv_code_6)
        val tvTitle: TextView = findRequiredView(view, R.id.tv_title)
        val tvUpgrade: TextView = findRequiredView(view, R.id.tv_upgrade)
        // Arguments are positional and many share the TextView type, so a reordering here would
        // still compile while wiring the wrong views.
        binding = SettingsDialogBinding(
            rootLayout,
            btnClose,
            btnCopyReferral,
            btnEnterCode,
            btnEnterCodeBellow,
            btnFeedback,
            btnManageSub,
            btnShareApp,
            layoutEnterCode,
            layoutSubs,
            tvCode1,
            tvCode2,
            tvCode3,
            tvCode4,
            tvCode5,
            tvCode6
        )
        return rootLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe cast leaves behavior null when the dialog is not a BottomSheetDialog, and every
        // behavior call is then skipped.
        val bottomSheetDialog =
            dialog as? BottomSheetDialog
        val behavior = bottomSheetDialog?.behavior
        behavior?.setSkipCollapsed(true)
        // With skipCollapsed set, the sheet opens fully
        // expanded and never rests in the collapsed state.
        behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
        // The sheet's parent container keeps its own background, so its tint and colour are
        // cleared and only the inflated layout's background shows.
        val container = view.parent as View
        container.backgroundTintMode = PorterDuff.Mode.CLEAR
        container.backgroundTintList =
            ColorStateList.valueOf(Color.TRANSPARENT)
        container.setBackgroundColor(Color.TRANSPARENT)
        // When activity is null the subject is null and the empty else branch runs, leaving every
        // section as inflated.
        when (activity?.let { getStatusAndroidId(it) }) {
            StatusAndroidId.ACTIVE -> {
                binding.layoutSubs.visibility = View.GONE
                binding.btnManageSub.visibility = View.INVISIBLE
                binding.layoutEnterCode.visibility = View.GONE
            }

            StatusAndroidId.INACTIVE -> {
                // Only the billing connection is ended here; all sections keep their layout
                // visibility.
                codeViewModel.endBillingConnection()
            }

            StatusAndroidId.UNCHECKED -> {
                isDeviceIdFetched = true
                // The secure ANDROID_ID is read and passed to getDataFirestore.
                val deviceId = Settings.Secure.getString(
                    requireActivity().contentResolver,
                    android.provider.Settings.Secure.ANDROID_ID
                )
                settingsViewModel.getDataFirestore(deviceId)
            }

            else -> {
            }
        }
        val referralCode =
            activity?.getPreferences(Context.MODE_PRIVATE)?.getString("INVITE_CODE", "") ?: ""
        // An empty or missing INVITE_CODE shows the enter-code section, and a stored code hides
        // it.
        binding.layoutEnterCode.visibility = if (referralCode.isNotEmpty()) View.GONE else View.VISIBLE
        // Each listener gets this fragment and a distinct integer tag, and the listener class
        // chooses the action for that tag.
        binding.btnClose.setOnClickListener(SettingsClickListener(this, 0))
        binding.btnShareApp.setOnClickListener(SettingsClickListener(this, 1))
        binding.btnFeedback.setOnClickListener(SettingsClickListener(this, 2))
        AppUtils.bindClickAction(
            binding.layoutSubs,
            SettingsDialogAction(this, 1)
        )
        AppUtils.bindClickAction(
            binding.btnManageSub,
            SettingsDialogAction(this, 2)
        )
        AppUtils.bindClickAction(
            binding.btnEnterCodeBellow,
            SettingsDialogAction(this, 3)
        )
        AppUtils.bindClickAction(
            binding.btnEnterCode,
            SettingsDialogAction(this, 4)
        )
        // The toast layout is inflated with a null parent, so layout params from its root
        // attributes are not applied.
        val inflaterN =
            requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layoutT: View = inflaterN.inflate(R.layout.layout_custom_toast, null, false)
        val ivToast: ImageView = findRequiredView(layoutT, R.id.ic_toast)
        val clToast = layoutT as ConstraintLayout
        val tvToast: TextView = findRequiredView(layoutT, R.id.tv_toast)
        val toastMessage = ConstraintVariantBinding(clToast, 2)
        // -2 is WRAP_CONTENT for width and height, and the final true makes the popup focusable.
        val popupWindow = PopupWindow(clToast, -2, -2, true)
        // A tap anywhere on the toast dismisses this same popup through the listener with tag 7.
        clToast.setOnClickListener(DismissPopupListener(popupWindow, 7))
        // Measuring with UNSPECIFIED specs lets the toast take its natural size, so its measured
        // width and height exist before the popup is first shown.
        clToast.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ),
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        // The copy action receives the toast binding and popup built above, together with tag 5.
        AppUtils.bindClickAction(
            binding.btnCopyReferral,
            ThreeTargetAction(this, 5, toastMessage, popupWindow)
        )
        val referralCodeUser =
            activity?.getPreferences(Context.MODE_PRIVATE)?.getString("REFERRAL_CODE", "") ?: ""
        val codeViews = listOf(
            binding.tvCode1,
            binding.tvCode2,
            binding.tvCode3,
            binding.tvCode4,
            binding.tvCode5,
            binding.tvCode6
        )
        // Each character fills one cell in order. For example, "AB12" sets the first four cells
        // and leaves the last two untouched, and an empty code changes no cell.
        val codeChars = referralCodeUser.toCharArray()
        for (i in 0 until referralCodeUser.length) {
            codeViews[i].text = codeChars[i].toString()
        }
        // Bound to viewLifecycleOwner, so updates reach SettingsDialogCallback tag 0 only while
        // the view exists.
        settingsViewModel.statusAndroidIDAdded.observe(
            viewLifecycleOwner,
            FunctionObserver(SettingsDialogCallback(this, 0))
        )
        // combineLiveData merges the status and pending-purchase streams into one source whose
        // updates go to callback tag 1.
        AppUtils.combineLiveData(
            codeViewModel.statusLiveData,
            codeViewModel.pendingPurchaseLiveData
        ).observe(
            viewLifecycleOwner,
            FunctionObserver(SettingsDialogCallback(this, 1))
        )
    }
}
