/*
 * Shows the saved history as a staggered grid. setupViews asks the view model to load the list,
 * observes its result for the view's lifetime and wires the adapter, grid and click handlers. The
 * adapter, its backing list and the data observer are fields, so they outlive each view; the
 * observer is registered in setupViews and unregistered in onDestroyView to keep registrations
 * paired. onResume rebinds every row each time the fragment comes back to the front.
 */
package com.caltabex.aiartgenerator.ui.history

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewbinding.ViewBindings
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.debugview.MinhRecyclerView
import com.caltabex.aiartgenerator.R
import app.history.HistoryAdapter
import binding.FragmentHistoryBinding
import app.dialog.FunctionObserver
import app.history.HistoryClickListener
import app.history.HistoryDataObserver
import app.history.HistoryHandler
import app.ui.list.NavigationCallback
import app.util2.AppUtils
import com.caltabex.aiartgenerator.model.HistoryData

class HistoryFragment: BaseFragment<FragmentHistoryBinding>() {
    val viewModel by viewModels<HistoryViewModel>()
    /**
     * onResume sizes its refresh range from this list, so it has to hold the same rows the adapter
     * shows.
     */
    val items = ArrayList<HistoryData>()
    val adapter = HistoryAdapter(items)
    /** Registered on the adapter with each view and unregistered with it. */
    private val dataObserver = HistoryDataObserver(this)
    var selectedPosition = RecyclerView.NO_POSITION
    var recyclerState: Parcelable? = null
    /** Goes to the Generate tab (set by the Home pager); the empty state and its button call it. */
    var openGenerateTab: (() -> Unit)? = null
    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): FragmentHistoryBinding {
        val view = inflater.inflate(R.layout.fragment_history, container, false)
        // id always names the view being looked up, so the error below reports the first one
        // missing; if layout_empty is absent, for example, the chain falls through with id set to
        // R.id.layout_empty.
        var id = R.id.btn_generate
        val btnGenerate = ViewBindings.findChildViewById<TextView>(view, R.id.btn_generate)
        if (btnGenerate != null) {
            id = R.id.layout_empty
            val layoutEmpty = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_empty)
            if (layoutEmpty != null) {
                id = R.id.ryc_history
                val rycHistory = ViewBindings.findChildViewById<MinhRecyclerView>(view, R.id.ryc_history)
                if (rycHistory != null) {
                    id = R.id.tv_title
                    // tv_title is only checked for presence and is not stored in the binding.
                    if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_title) != null) {
                        return FragmentHistoryBinding(view as ConstraintLayout, btnGenerate, layoutEmpty, rycHistory)
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun setupViews() {
        // Loading starts before the observer is attached; LiveData hands its latest value to an
        // observer once it becomes active, so an early result still arrives.
        viewModel.getListHistory(requireContext())
        viewModel.result.observe(viewLifecycleOwner, FunctionObserver(1, HistoryHandler(this, 0)))

        adapter.navigationCallback = NavigationCallback(this, 2)
        adapter.viewModel = viewModel
        // The adapter outlives the view, so without the matching unregister in onDestroyView each
        // recreated view would add another registration.
        adapter.registerAdapterDataObserver(dataObserver)
        adapter.deleteStateCallback = HistoryHandler(this, 1)

        val isTablet = resources.getBoolean(R.bool.isTablet)
        val isLarge = resources.getBoolean(R.bool.isTabletLandscape)

        // A tablet in landscape gets 5 columns, a tablet otherwise 3, and a phone 2; isLarge is
        // ignored when isTablet is false.
        val spanCount = when {
            isTablet -> if (isLarge) 5 else 3
            else -> 2
        }

        val gridLayoutManager = StaggeredGridLayoutManager(spanCount, RecyclerView.VERTICAL)
        with(binding.rycHistory) {
            this@with.adapter = this@HistoryFragment.adapter
            layoutManager = gridLayoutManager
            // With no animator, the full-range change in onResume redraws rows without running
            // change animations.
            itemAnimator = null
            setOnClickListener(HistoryClickListener(this@HistoryFragment, 0))
        }

        binding.btnGenerate.setOnClickListener(HistoryClickListener(this@HistoryFragment, 1))
        AppUtils.setOnClick(binding.layoutEmpty, androidx.room.TargetAction(this@HistoryFragment, 12))
    }

    override fun onDestroy() {
        // Drops the pager's lambda so it is not held once the fragment is destroyed.
        openGenerateTab = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        viewModel.result.removeObservers(viewLifecycleOwner)
        adapter.unregisterAdapterDataObserver(dataObserver)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // With an empty list this is a zero-length range and nothing is rebound.
        adapter.notifyItemRangeChanged(0, items.size)
    }

}
