/*
 * Loads a JSON list of discover items bundled in the app's assets, parses it with Gson into
 * DiscoverData, reverses its order and shows it in a staggered grid. createBinding inflates the
 * layout and builds the binding by hand, checking that the required views exist. setupViews fills
 * items, creates the adapter over that same list, and gives binding.listView a column count chosen
 * from the tablet and landscape resource flags.
 */
package com.caltabex.aiartgenerator.ui.discover

import android.view.LayoutInflater
import android.view.ViewGroup
import android.os.Bundle
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewbinding.ViewBindings
import com.google.gson.Gson
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.debugview.MinhRecyclerView
import app.ui.list.DiscoverAdapter
import app.binding.DebugListBinding
import app.util2.DiscoverDataTypeToken
import app.ui.list.NavigationCallback
import com.caltabex.aiartgenerator.model.DiscoverData
import java.io.IOException

class DiscoverFragment : BaseFragment<DebugListBinding>() {

    private val items = ArrayList<DiscoverData>()
    private var adapter: DiscoverAdapter? = null

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): DebugListBinding {
        val view = inflater.inflate(R.layout.fragment_discover, container, false)
        // Holds the ID being checked, so the exception names the first required view that was not
        // found: ryc_discover first, then tv_title.
        var missingId = R.id.ryc_discover
        val recyclerView = ViewBindings.findChildViewById<MinhRecyclerView>(view, R.id.ryc_discover)
        if (recyclerView != null) {
            missingId = R.id.tv_title
            // tv_title must exist for the layout to be accepted, even though only the root and the
            // list go into the binding.
            if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_title) != null) {
                return DebugListBinding(view as ConstraintLayout, recyclerView)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun setupViews() {
        // Clearing first means a repeated setupViews call does not add the items again.
        items.clear()
        // Stays unset when the asset can't be read, so using it below throws.
        lateinit var jsonString: String
        try {
            jsonString = requireContext().assets.open("discover_data.json")
                .bufferedReader()
                .use { it.readText() }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val listType = DiscoverDataTypeToken().type
        // asReversed gives a reversed view of the parsed list and addAll copies it, so the last
        // entry in the JSON file is shown first.
        items.addAll(Gson().fromJson<List<DiscoverData>>(jsonString, listType).asReversed())
        adapter = DiscoverAdapter(items)
            .apply {
                // A tap opens the item's preview (ResultFragment) over Home.
                clickListener = NavigationCallback(this@DiscoverFragment, 0)
            }
        val isTable = resources.getBoolean(R.bool.isTablet)
        val isLand = resources.getBoolean(R.bool.isTabletLandscape)
        // Phones get 2 columns, tablets in portrait get 5 and tablets in landscape get 6; isLand
        // is only read when isTable is true.
        val span = if (isTable) {
            if (isLand) 6 else 5
        } else 2
        val manager = StaggeredGridLayoutManager(span, StaggeredGridLayoutManager.VERTICAL)
        binding.listView.adapter = adapter
        binding.listView.layoutManager = manager
        binding.listView.itemAnimator = null
        // Asks the manager to reassign items to columns, so the new span count is used.
        manager.invalidateSpanAssignments()
    }

}
