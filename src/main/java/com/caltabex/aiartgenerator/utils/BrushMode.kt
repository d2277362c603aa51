/*
 * There are just two constants, so code may treat one as the other's opposite.
 */
package com.caltabex.aiartgenerator.utils

/** What a brush stroke does to the editor mask: ADD paints it, RESTORE erases it back. */
enum class BrushMode {
    ADD,
    RESTORE
}
