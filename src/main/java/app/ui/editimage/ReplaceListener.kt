/*
 * Receives each submitted edit call, so its holder can cancel it.
 */
package app.ui.editimage

import retrofit2.Call

/** Told when an edit job has been submitted, with the call (so it can be cancelled). */
fun interface ReplaceListener {
    fun onRequestSent(call: Call<*>)
}
