/*
 * Writes the non-null entries of a GenericUrl to a stream as form-encoded name=value pairs joined
 * by '&'. writeTo picks a charset from the media type, walks the map view of data, expands
 * iterables and arrays into repeated pairs, and passes each pair to writeParam, which threads the
 * first flag so '&' appears only between pairs actually written.
 */
package app.urlencoding;

import app.tvguide.flow.DbChanges;

import escape.Escapers;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * URL-encoded HTTP content.
 */
public final class UrlEncodedContent extends AbstractContent {

    /**
     * Source of the pairs; writeTo reads its map view each time it runs, so it must be set first.
     */
    public GenericUrl data;

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        MediaType mediaType = this.mediaType;
        Charset charset;
        if (mediaType != null) {
            TreeMap parameters = mediaType.parameters;
            Locale locale = Locale.US;
            String charsetName = (String) parameters.get("charset".toLowerCase(locale));
            charset = null;
            // A charset parameter naming a charset is used; with no such parameter, or no media
            // type at all, ISO-8859-1 is used.
            if ((charsetName == null ? null : Charset.forName(charsetName)) != null) {
                String parameterValue = (String) parameters.get("charset".toLowerCase(locale));
                if (parameterValue != null) {
                    charset = Charset.forName(parameterValue);
                }
            } else {
                charset = StandardCharsets.ISO_8859_1;
            }
        } else {
            charset = StandardCharsets.ISO_8859_1;
        }
        OutputStreamWriter outputWriter = new OutputStreamWriter(out, charset);
        BufferedWriter writer = new BufferedWriter(outputWriter);
        boolean first = true;
        Map<String, Object> map = com.google.api.client.util.j_2.e(data);
        for (Map.Entry<String, Object> nameValueEntry : map.entrySet()) {
            Object value = nameValueEntry.getValue();
            if (value != null) {
                // skip null values
                String name = Escapers.FORM_ESCAPER.escape(nameValueEntry.getKey());
                Class<?> valueClass = value.getClass();
                if (value instanceof Iterable<?> || valueClass.isArray()) {
                    // Each element becomes its own pair under the same escaped name, so a list of
                    // a and b for "tag" writes "tag=a&tag=b".
                    for (Object repeatedValue : DbChanges.asIterable(value)) {
                        first = writeParam(first, writer, name, repeatedValue);
                    }
                } else {
                    first = writeParam(first, writer, name, value);
                }
            }
        }
        // Flushing pushes the buffered text into out; the writer is not closed, so out stays open
        // for the caller.
        writer.flush();
    }

    public static boolean writeParam(
            boolean first, BufferedWriter writer, String name, Object value) throws IOException {
        // Skipped values return first unchanged, so they never cause an '&' to be written.
        if (value == null || com.google.api.client.util.j_2.c(value)) {
            return first;
        }
        if (first) {
            first = false;
        } else {
            writer.write("&");
        }
        writer.write(name);
        String stringValue = value instanceof Enum<?> ? com.google.api.client.util.p_2.b((Enum<?>) value).d : value.toString();
        stringValue = Escapers.FORM_ESCAPER.escape(stringValue);
        // A value that escapes to the empty string writes the bare name with no '='.
        if (stringValue.length() != 0) {
            writer.write("=");
            writer.write(stringValue);
        }
        return first;
    }

    public UrlEncodedContent(String encodedContent) {
        super(encodedContent);
    }
}
