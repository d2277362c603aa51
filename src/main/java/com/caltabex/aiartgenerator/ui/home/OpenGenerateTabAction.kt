/*
 * Turns the home pager adapter into a () -> Unit, so it can be passed wherever a plain callback is
 * expected.
 */
package com.caltabex.aiartgenerator.ui.home

import app.home.HomePagerAdapter

/**
 * Reads adapter.callback on each call, so a callback set later is used; a null callback does
 * nothing.
 */
internal class OpenGenerateTabAction(
    private val adapter: HomePagerAdapter
) : () -> Unit {
    override fun invoke() {
        adapter.callback?.invoke()
    }
}
