/*
 * Rejects as a whole any typed or pasted chunk that contains a non-digit. Pasting 12a inserts
 * nothing, while 12 goes through.
 */
package app.ui

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils

class DigitsInputFilter(@Suppress("UNUSED_PARAMETER") private val type: Int) : InputFilter {

    override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int,
    ): CharSequence {
        return if (source.isNotEmpty() && TextUtils.isDigitsOnly(source))
            source
        else
            ""
    }
}
