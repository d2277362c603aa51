/*
 * Shows AI filter themes in a staggered grid. setupViews reads a JSON list of themes from the app
 * assets and parses it with Gson. It keeps only entries with a non-empty id and hands them to a
 * ThemeAdapter, whose item clicks go through a navigation callback. The column count comes from
 * the isTablet and isTabletLandscape resource flags, which differ by device and orientation.
 */
package com.caltabex.aiartgenerator.ui.ai_filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.binding.RecyclerPanelBinding
import app.ui.list.NavigationCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.base.BaseFragment
import com.caltabex.aiartgenerator.model.ThemeData
import com.caltabex.aiartgenerator.ui.ai_filter.adapter.ThemeAdapter
import java.io.IOException

class AiFilterFragment : BaseFragment<RecyclerPanelBinding>() {
    private var themeAdapter: ThemeAdapter? = null

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): RecyclerPanelBinding {
        val view = inflater.inflate(R.layout.fragment_ai_filter, container, false)
        // Only the RecyclerView is required; if the layout lacks ryc_theme, the error names the
        // missing resource instead of failing later.
        val recyclerList = ViewBindings.findChildViewById<RecyclerView>(view, R.id.ryc_theme)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.ryc_theme)
            )
        return RecyclerPanelBinding(view as ConstraintLayout, recyclerList)
    }

    override fun setupViews() {
        val context = requireContext()
        lateinit var jsonString: String
        try {
            // use closes the asset reader even when reading throws.
            jsonString = context.assets.open("ai_filter/data.json").bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The anonymous TypeToken subclass keeps the element type, so Gson builds ThemeData
        // objects instead of generic maps.
        val type = object : TypeToken<List<ThemeData>>() {}.type
        val items = Gson().fromJson<List<ThemeData>>(jsonString, type)
            .filter { it.id.isNotEmpty() }
            .toMutableList()

        val columnSpanSmall = 2
        val columnSpanMedium = 5
        val columnSpanLarge = 6

        val isTablet =
            context.resources.getBoolean(R.bool.isTablet)
        val isTabletLandscape =
            context.resources.getBoolean(R.bool.isTabletLandscape)

        // A phone gets 2 columns, a tablet in portrait 5 and a tablet in landscape 6;
        // isTabletLandscape only counts when isTablet is true.
        val columnSpan =
            if (isTablet) if (isTabletLandscape) columnSpanLarge else columnSpanMedium else columnSpanSmall
        val layoutManager = StaggeredGridLayoutManager(
            columnSpan,
            StaggeredGridLayoutManager.VERTICAL
        ).apply {
            // With GAP_HANDLING_NONE the grid does not move items between columns to close gaps
            // left after scrolling.
            gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        }

        themeAdapter = ThemeAdapter().apply {
            this.items = items
            this.onItemClick = { position, data ->

            }
            // A filter opens its theme screen (NavigationCallback kind 1).
            this.clickListener = NavigationCallback(this@AiFilterFragment, 1)
        }

        binding.recyclerList.apply {
            adapter = themeAdapter
            this.layoutManager = layoutManager
            itemAnimator = null
            layoutManager.invalidateSpanAssignments()
            // The cache holds as many views as there are themes, so views scrolled off screen are
            // reused without being rebound.
            setItemViewCacheSize(items.size)
        }
    }

}
