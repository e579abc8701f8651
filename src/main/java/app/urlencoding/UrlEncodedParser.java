/*
 * Parses form-encoded text, read one character at a time, into a GenericUrl. parseForm splits the
 * input into pairs at '&' and at the first '=' of each pair, optionally decodes both halves, then
 * routes each value into a matching reflected field of GenericUrl or, when GenericUrl is a Map,
 * into an ArrayList of strings kept under the key. Map-typed field values go through a
 * FieldValueBuffer whose flush runs once after the input ends. FORM_CONTENT_TYPE holds the form
 * media type built with a UTF-8 charset parameter.
 */
package app.urlencoding;

import com.google.api.client.util.z_2;

import app.tvguide.flow.DbChanges;

import escape.Escapers;

import fields.FieldValueBuffer;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Parses x-www-form-urlencoded content into a data class of key/value pairs.
 */
public abstract class UrlEncodedParser implements z_2 {
    public static final String FORM_CONTENT_TYPE;

    static {
        MediaType mediaType = new MediaType("application/x-www-form-urlencoded");
        Charset charset = StandardCharsets.UTF_8;
        mediaType.setParameter("charset", charset == null ? null : charset.name());
        FORM_CONTENT_TYPE = mediaType.build();
    }

    /**
     * Reads key/value pairs from {@code reader} into {@code data}, decoding keys and values
     * when {@code decodeValues} is set.
     */
    public static void parseForm(StringReader reader, GenericUrl data, boolean decodeValues) {
        try {
            com.google.api.client.util.i classInfo = com.google.api.client.util.i.b(GenericUrl.class, false);
            List<Type> typeParams = Arrays.asList(new Type[]{GenericUrl.class});
            com.google.api.client.util.t_2 dataMap =
                    com.google.api.client.util.t_2.class.isAssignableFrom(GenericUrl.class) ? data : null;
            @SuppressWarnings("unchecked")
            Map<String, Object> mapView = Map.class.isAssignableFrom(GenericUrl.class) ? (Map<String, Object>) data : null;
            FieldValueBuffer parser = new FieldValueBuffer(data);
            StringWriter keyWriter = new StringWriter();
            StringWriter valueWriter = new StringWriter();
            boolean inKey = true;
            for (int read; ; ) {
                read = reader.read();
                // A pair ends at '&' or end of input; keys and values are decoded only here, after
                // the raw text is collected, so an encoded %26 or %3D inside a pair never splits
                // it.
                if (read == -1 || read == '&') {
                    // reached end of a key/value pair
                    String key = decodeValues ? Escapers.decode(keyWriter.toString()) : keyWriter.toString();
                    // Pairs with an empty key, as from "&&" or "=x", are skipped, but a key with
                    // no '=' is kept with an empty value.
                    if (key.length() != 0) {
                        String stringValue =
                                decodeValues ? Escapers.decode(valueWriter.toString()) : valueWriter.toString();
                        com.google.api.client.util.p_2 fieldInfo = classInfo.a(key);
                        if (fieldInfo != null) {
                            Field field = fieldInfo.b;
                            Type fieldType = com.google.api.client.util.j_2.j(typeParams, field.getGenericType());
                            // Map fields pass their converted value through the buffer; Iterable
                            // fields get the value appended to their collection, which is created
                            // from the field type and stored first when absent; other fields are
                            // set to the converted value, so a repeated key overwrites the earlier
                            // one.
                            if (DbChanges.isMapType(fieldType)) {
                                Class<?> mapType = DbChanges.resolveType(typeParams, DbChanges.mapValueType(fieldType));
                                Type mapValueType = com.google.api.client.util.j_2.j(typeParams, mapType);
                                Object value = com.google.api.client.util.j_2.i(mapValueType, stringValue);
                                parser.add(field, mapType, value);
                            } else if (DbChanges.isAssignableTo(DbChanges.resolveType(typeParams, fieldType), Iterable.class)) {
                                @SuppressWarnings("unchecked")
                                Collection<Object> collection = (Collection<Object>) com.google.api.client.util.p_2.a(field, data);
                                if (collection == null) {
                                    collection = com.google.api.client.util.j_2.f(fieldType);
                                    fieldInfo.e(data, collection);
                                }
                                // A field declared as plain Object has no element type, so the
                                // element conversion receives a null type.
                                Type subFieldType = fieldType == Object.class ? null : DbChanges.getTypeArgument(fieldType, Iterable.class, 0);
                                Type subFieldResolvedType = com.google.api.client.util.j_2.j(typeParams, subFieldType);
                                collection.add(com.google.api.client.util.j_2.i(subFieldResolvedType, stringValue));
                            } else {
                                fieldInfo.e(data,
                                        com.google.api.client.util.j_2.i(com.google.api.client.util.j_2.j(typeParams, fieldType), stringValue));
                            }
                        } else if (mapView != null) {
                            @SuppressWarnings("unchecked")
                            ArrayList<String> listValue = (ArrayList<String>) mapView.get(key);
                            // Keys without a matching field collect every value in order, so
                            // "x=1&x=2" leaves x mapped to a list of 1 and 2; a new list is stored
                            // through dataMap.set when dataMap exists, otherwise through put.
                            if (listValue == null) {
                                listValue = new ArrayList<>();
                                // update the map with the key
                                if (dataMap != null) {
                                    dataMap.set(key, listValue);
                                } else {
                                    mapView.put(key, listValue);
                                }
                            }
                            listValue.add(stringValue);
                        }
                    }
                    // reset state
                    keyWriter = new StringWriter();
                    valueWriter = new StringWriter();
                    if (read == -1) {
                        break;
                    }
                    inKey = true;
                } else if (read == '=' && inKey) {
                    // reached end of key
                    inKey = false;
                } else if (inKey) {
                    // Only the first '=' seen while reading a key switches to the value; later '='
                    // characters land in the value, so "a=1=2" gives key a and value "1=2".
                    keyWriter.write(read);
                } else {
                    valueWriter.write(read);

                }
            }
            // clean up
            parser.flush();
        } catch (Throwable thrown) {
            // Any failure, including an IOException from the reader, is rethrown as it is without
            // being declared.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
