/*
 * NONE comes first as the idle value, ahead of the two real edits.
 */
package com.caltabex.aiartgenerator.utils

/** The AI edit waiting to run on the masked area: none, erase it, or replace it from a prompt. */
enum class ReplaceFun {
    NONE,
    ERASE,
    REPLACE
}
