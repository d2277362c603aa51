/*
 * Groups the decor view, content frame and content view as one value.
 */
package app.listeners

import android.view.ViewGroup

data class ScreenHolder(
    val decorView: ViewGroup,
    val contentViewFrame: ViewGroup,
    val contentView: ViewGroup
)
