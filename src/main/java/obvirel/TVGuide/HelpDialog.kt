/*
 * Builds a help dialog from the XML resource whose id newInstance stores under the "xml" argument.
 * onCreateDialog reads that resource once and joins every title and text attribute it finds into
 * one message with an OK button.
 */
package obvirel.TVGuide

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import org.xmlpull.v1.XmlPullParser

/**
 * A screen's help from an XML resource: each element's title and text attributes, one paragraph
 * each (`<help><item title="..." text="..."/></help>`).
 */
open class HelpDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val text = StringBuilder()
        // The parser is closed by use when the loop ends, also on an exception.
        resources.getXml(requireArguments().getInt("xml")).use { parser ->
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // The root element is also a start tag, but it has no title or text attributes, so
                // it adds nothing. For `<help><item title="A" text="B"/><item title="C"/></help>`,
                // the message is "A", "B" and "C", each separated by a blank line.
                if (parser.eventType != XmlPullParser.START_TAG) continue
                for (name in listOf("title", "text")) {
                    val id = parser.getAttributeResourceValue(null, name, 0)
                    // An attribute that points to a string resource gives that string; otherwise
                    // the literal value is used. A missing attribute gives null and is skipped.
                    val value = if (id != 0) getString(id) else parser.getAttributeValue(null, name)
                    if (!value.isNullOrEmpty()) text.append(if (text.isEmpty()) "" else "\n\n").append(value)
                }
            }
        }
        return AlertDialog.Builder(requireContext())
            .setMessage(text)
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    companion object {
        @JvmStatic
        fun newInstance(xmlRes: Int) = HelpDialog().apply { arguments = bundleOf("xml" to xmlRes) }
    }
}
