package app.home

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.caltabex.aiartgenerator.ui.ai_editor_main.AiEditorMainFragment
import com.caltabex.aiartgenerator.ui.ai_filter.AIFilterMainFragment
import com.caltabex.aiartgenerator.ui.discover.DiscoverFragment
import com.caltabex.aiartgenerator.ui.generate.main.GenerateMainFragment
import com.caltabex.aiartgenerator.ui.history.HistoryFragment
import com.caltabex.aiartgenerator.ui.home.HomeFragment
import com.caltabex.aiartgenerator.ui.home.OpenGenerateTabAction

/**
 * The five Home tabs, in the order of HomeFragment's tab buttons: Generate, AI Filter, AI Editor,
 * Discover, Your Arts. Your Arts gets a "go to the Generate tab" action (OpenGenerateTabAction),
 * which runs whatever [deferredTask] holds when it is invoked.
 */
class HomePagerAdapter(fragment: HomeFragment) : FragmentStateAdapter(fragment) {

    /** Set by HomeFragment: selects the Generate tab again. */
    var deferredTask: (() -> Any?)? = null

    /** Same action as [deferredTask]. */
    val callback: (() -> Any?)?
        get() = deferredTask

    /** Same action as [deferredTask]. */
    val onClick: (() -> Any?)?
        get() = deferredTask

    override fun getItemCount(): Int = PAGE_COUNT

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> GenerateMainFragment()
            1 -> AIFilterMainFragment()
            2 -> AiEditorMainFragment()
            3 -> DiscoverFragment()
            else -> HistoryFragment().apply {
                openGenerateTab = OpenGenerateTabAction(this@HomePagerAdapter)
            }
        }
    }

    companion object {
        const val PAGE_COUNT = 5
    }
}
