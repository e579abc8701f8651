/*
 * Expands a URI template against the fields of a data object into a full URL string. expand first
 * resolves the template against the base URL, then walks it, copying literal text and replacing
 * each {...} expression with values taken from a non-null map built by toNonNullMap. The first
 * character of an expression picks a UriOperator from OPERATORS, whose first, separator, named and
 * prefix settings shape the output; list-like values go through expandIterator and plain or enum
 * values through expandSingle. Variables the template never names are handed to
 * GenericUrl.appendEntries once the template is done.
 */
package app.urlencoding;

import com.android.billingclient.api.z_2;

import app.tvguide.flow.DbChanges;

import escape.Escapers;

import split.SplitIterator;
import split.SplitMatcher;

import app.util.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * URI Template implementation.
 */
public abstract class UriTemplate {

    /**
     * Maps an expression's first character to its UriOperator; a character with no entry leaves
     * the expression on the SIMPLE operator.
     */
    public static final HashMap OPERATORS = new HashMap<>();

    static {
        // forces the operator enum to load
        UriOperator.values();
    }

    public static String expand(String base, String uriTemplate, com.google.api.client.googleapis.services.d_2 data) {
        try {
            // A template that starts with "/" is appended to the scheme and authority of the
            // base, replacing the base path.
            if (uriTemplate.startsWith("/")) {
                GenericUrl url = new GenericUrl(base);
                url.setRawPath(null);
                uriTemplate = url.build() + uriTemplate;
            } else if (!uriTemplate.startsWith("http://") && !uriTemplate.startsWith("https://")) {
                // Templates without an http or https scheme are joined to the base through
                // MiscUtils.concatPair; absolute ones are used as they are.
                uriTemplate = MiscUtils.concatPair(base, uriTemplate);
            }
            // Variables are removed from this map as they are expanded, so only entries the
            // template never consumed remain for the final append; a name repeated in the template
            // finds nothing the second time and is skipped.
            LinkedHashMap variableMap = toNonNullMap(data);
            StringBuilder out = new StringBuilder();
            int cur = 0;
            int length = uriTemplate.length();
            // parse the URI template
            while (cur < length) {
                // first look for the beginning of the next template variable
                int startVar = uriTemplate.indexOf('{', cur);
                if (startVar == -1) {
                    // no template variable, keep the rest of the URI template
                    out.append(uriTemplate.substring(cur));
                    break;
                }
                // found template variable, keep from cur to startVar
                out.append(uriTemplate.substring(cur, startVar));
                // The search for the closing brace starts one past the expression's first
                // character, so for "{id}" at index 5 it scans from 7, finds '}' at 8, and gives
                // var "id" and cur 9.
                int endVar = uriTemplate.indexOf('}', startVar + 2);
                cur = endVar + 1;
                String var = uriTemplate.substring(startVar + 1, endVar);
                char firstChar = var.charAt(0);
                UriOperator operator = (UriOperator) OPERATORS.get(firstChar);
                if (operator == null) {
                    operator = UriOperator.SIMPLE;
                }
                // split the variable list
                SplitMatcher partMatcher = new SplitMatcher(1);
                z_2 splitter = new z_2();
                splitter.c = SplitMatcher.DEFAULT;
                splitter.b = Integer.MAX_VALUE;
                SplitIterator parts = new SplitIterator(splitter, var, partMatcher);
                ArrayList<String> params = new ArrayList<>();
                while (parts.hasNext()) {
                    params.add((String) parts.next());
                }
                ListIterator<String> paramIterator = Collections.unmodifiableList(params).listIterator();
                // expand values
                boolean first = true;
                while (paramIterator.hasNext()) {
                    String param = paramIterator.next();
                    boolean explode = param.endsWith("*");
                    // the first parameter of a prefixed operator skips its first character
                    int beginIndex = paramIterator.nextIndex() == 1 && operator.prefix != null ? 1 : 0;
                    // A trailing '*' sets explode and is trimmed, so a first parameter "?tags*"
                    // becomes name "tags" with explode true.
                    String name = param.substring(beginIndex, explode ? param.length() - 1 : param.length());
                    Object value = variableMap.remove(name);
                    if (value == null) {
                        // ignore missing variables
                        continue;
                    }
                    // first stays true until a value is actually written, so skipped missing
                    // variables add no separator and the operator's first string precedes only the
                    // first written value.
                    if (!first) {
                        out.append(operator.separator);
                    } else {
                        out.append(operator.first);
                        first = false;
                    }
                    String expanded;
                    // Iterators are consumed directly; Iterables and arrays are wrapped by
                    // DbChanges.asIterable so both take the same path.
                    if (value instanceof Iterator<?>) {
                        expanded = expandIterator(name, (Iterator<?>) value, explode, operator);
                    } else if (value instanceof Iterable<?> || value.getClass().isArray()) {
                        expanded = expandIterator(name, DbChanges.asIterable(value).iterator(), explode, operator);
                    } else if (value.getClass().isEnum()) {
                        // An enum contributes the d string of its p_2 entry when that is non-null,
                        // else its toString.
                        com.google.api.client.util.p_2 metadata = com.google.api.client.util.p_2.b((Enum<?>) value);
                        String stringValue = metadata.d == null ? value.toString() : metadata.d;
                        expanded = expandSingle(name, stringValue, operator);
                    } else if (com.google.api.client.util.j_2.d(value.getClass())) {
                        expanded = expandSingle(name, value.toString(), operator);
                    } else {
                        // expand the object's non-null fields as key/value pairs
                        LinkedHashMap mapMap = toNonNullMap(value);
                        if (mapMap.isEmpty()) {
                            expanded = "";
                        } else {
                            StringBuilder result = new StringBuilder();
                            String separator = operator.separator;
                            String joiner = ",";
                            if (explode) {
                                separator = operator.separator;
                                joiner = "=";
                            } else {
                                if (operator.named) {
                                    result.append(Escapers.TEMPLATE_ESCAPER.escape(name));
                                    result.append("=");
                                }
                                separator = ",";
                            }
                            for (Iterator<Map.Entry<String, Object>> it = mapMap.entrySet().iterator(); it.hasNext(); ) {
                                Map.Entry<String, Object> entry = it.next();
                                String key = UriOperator.encode(operator, entry.getKey());
                                String mapValue = UriOperator.encode(operator, entry.getValue().toString());
                                result.append(key);
                                result.append(joiner);
                                result.append(mapValue);
                                if (it.hasNext()) {
                                    result.append(separator);
                                }
                            }
                            expanded = result.toString();
                        }
                    }
                    out.append(expanded);
                }
            }
            // append the remaining query parameters
            GenericUrl.appendEntries(variableMap.entrySet(), out);
            return out.toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns "" for an empty iterator. Without explode the values are comma-joined after one
     * name= prefix for named operators; with explode each value gets its own name= prefix and the
     * operator separator sits between them, so values a and b under name "v" give "v=a,b" or
     * "v=a", separator, "v=b".
     */
    public static String expandIterator(String name, Iterator<?> it, boolean explode, UriOperator operator) {
        if (!it.hasNext()) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        String separator;
        if (explode) {
            separator = operator.separator;
        } else {
            if (operator.named) {
                result.append(Escapers.TEMPLATE_ESCAPER.escape(name));
                result.append("=");
            }
            separator = ",";
        }
        for (; it.hasNext(); ) {
            if (explode && operator.named) {
                result.append(Escapers.TEMPLATE_ESCAPER.escape(name));
                result.append("=");
            }
            result.append(UriOperator.encode(operator, it.next().toString()));
            if (it.hasNext()) {
                result.append(separator);
            }
        }
        return result.toString();
    }

    /**
     * Builds an insertion-ordered copy of the map that j_2.e returns for data, keeping only
     * entries whose value is non-null and for which j_2.c is false; this order fixes the order of
     * exploded pairs and leftover query entries.
     */
    public static LinkedHashMap toNonNullMap(Object data) {
        LinkedHashMap out = new LinkedHashMap<>();
        Map map = com.google.api.client.util.j_2.e(data);
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            Object value = entry.getValue();
            if (value != null && !com.google.api.client.util.j_2.c(value)) {
                out.put(entry.getKey(), value);
            }
        }
        return out;
    }

    /**
     * Named operators prefix the encoded value with the raw name and '=', giving "id=42" for name
     * id and value 42; other operators emit only the encoded value.
     */
    public static String expandSingle(String name, String value, UriOperator operator) {
        if (operator.named) {
            return name + "=" + UriOperator.encode(operator, value);
        } else {
            return UriOperator.encode(operator, value);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
