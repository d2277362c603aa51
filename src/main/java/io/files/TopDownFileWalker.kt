/*
 * Walks one directory top-down, returning root on the first step. Children are listed on the
 * second step and returned one per call, and null ends the walk. An empty listing or a failed one
 * ends the walk right after root.
 */
package io.files

import java.io.File

/**
 * Walker state for top-down traversal, returning directory before all its children.
 * `rootVisited == true` means [root] is visited.
 * `listing` holds the children of [root] once listed.
 * `listIndex` contains current index of visited entry of files list.
 */
internal class TopDownFileWalker(root: File) : FileWalkState(root) {
    private var rootVisited: Boolean = false
    private var listing: Array<File>? = null
    private var listIndex = 0

    /**
     * For children [a, b], calls return root, a, b, then null.
     */
    override fun step(): File? {
        // Step 1. Visit root directory
        if (!rootVisited) {
            rootVisited = true
            return root
        } else if (listing != null && listIndex >= listing!!.size) {
            // all children were already returned
            return null
        }
        // Step 2. If listing fails or is empty - stop enumeration
        if (listing == null) {
            val files = root.listFiles()
            listing = files
            // An empty array stays stored, so the next call hits the exhausted check; a null
            // listing leaves the field null, so a later call lists again.
            if (files == null || files.isEmpty()) {
                return null
            }
        }
        // Step 3. Visit other files
        return listing!![listIndex++]
    }
}
