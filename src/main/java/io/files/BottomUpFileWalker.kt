/*
 * Walks one directory bottom-up, returning each child of root and then root itself last. Children
 * are listed lazily on the first step. A failed listing still yields root.
 */
package io.files

import java.io.File

/**
 * Walker state for bottom-up traversal, returning directory after all its children.
 * `rootVisited == true` means [root] is visited.
 * `listing` holds the children of [root] once listed, `listIndex` is the next child to return.
 * `listing1Failed == true` means listing [root] failed and is not retried.
 */
internal class BottomUpFileWalker(root: File) : FileWalkState(root) {
    private var rootVisited: Boolean = false
    private var listing: Array<File>? = null
    private var listIndex = 0
    private var listing1Failed = false

    override fun step(): File? {
        // Step 1. Walk through all children
        if (!listing1Failed && listing == null) {
            // listFiles returns null for a non-directory or an I/O error; the flag stops a retry,
            // so the walk goes straight to root.
            val list = root.listFiles()
            listing = list
            if (list == null) {
                listing1Failed = true
            }
        }
        // A local copy allows a smart cast of the mutable property.
        val listing = listing
        if (listing != null && listIndex < listing.size) {
            // For children [a, b], calls return a, b, root, then null.
            return listing[listIndex++]
        }
        // Step 2. Children exhausted or not listable - return root itself once
        if (rootVisited) {
            return null
        }
        rootVisited = true
        return root
    }
}
