/*
 * Input filter that keeps only characters matching a single-character regex and reports likely
 * pastes to an invite-code callback before filtering.
 */
package app.util2

import android.text.InputFilter
import android.text.Spanned
import invitecode.InviteCodeCallback

class RegexInputFilter(
    private val listener: InviteCodeCallback,
    private val pattern: Regex
)  : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int,
    ): CharSequence {

        val insertCount = (end - dend)
        // Example: pasting ABCD into an empty field gives end 4 and dend 0, so the count is 4 and
        // the whole text goes to the listener.
        if (insertCount > 1
            || (dstart == 1 && insertCount > 0)
        ) {
            //paste
            listener.invoke(source.toString())
        }
        val filtered = StringBuilder()
        for (i in source.indices) {
            val c = source[i]
            if (pattern.matches(c.toString())) {
                filtered.append(c)
            }
        }
        return filtered
    }
}
