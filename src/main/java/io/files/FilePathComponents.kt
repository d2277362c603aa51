/*
 * Holds a path split into its root and ordered segment files.
 */
package io.files

import java.io.File

internal data class FilePathComponents(val root: File, val segments: List<File>)
