package app.format

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

/**
 * A program title drawn at [textSizePx]; a program on air ([isLive]) takes [liveColor] when one is
 * given (the "live in red" setting), and [isBold] sets the whole title in bold.
 */
fun formatTitleText(text: String, textSizePx: Int, liveColor: Int?, isLive: Boolean, isBold: Boolean): CharSequence {
    val spannable = SpannableString(text)
    spannable.setSpan(AbsoluteSizeSpan(textSizePx), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    if (isLive && liveColor != null) {
        spannable.setSpan(ForegroundColorSpan(liveColor), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    if (isBold) spannable.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannable
}
