package app.format

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import app.program.Program

/** Text helpers of the program rows. */
object CoroutineRunner {
    /**
     * The program's title line (channelLine()) at [textSizePx]; a program on air now is drawn in
     * [liveColor] when one is given (the "live in red" setting).
     */
    @JvmStatic
    fun formatTitle(program: Program, textSizePx: Int, liveColor: Int?): CharSequence? {
        val line = program.channelLine()
        val text = SpannableString(line)
        text.setSpan(AbsoluteSizeSpan(textSizePx), 0, line.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (liveColor != null && program.live) {
            text.setSpan(ForegroundColorSpan(liveColor), 0, line.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }
}
