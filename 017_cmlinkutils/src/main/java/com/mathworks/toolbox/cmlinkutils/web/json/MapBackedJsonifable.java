/*
 * Builds a JSON object from string, boolean and long properties that subclasses add through the
 * overloaded addProperty methods. Each kind lives in its own map, so jsonify writes all strings
 * first, then booleans, then longs, with the order within a kind left to the HashMap. Adding a key
 * again in the same kind replaces its value, while the same key used in two kinds is written
 * twice.
 */
package com.mathworks.toolbox.cmlinkutils.web.json;

import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapBackedJsonifable implements Jsonifable {
    private final Map<String, String> fPropertyMap = new HashMap<>();
    private final Map<String, Boolean> fBooleanMap = new HashMap<>();
    private final Map<String, Long> fLongMap = new HashMap<>();

    protected void addProperty(String key, String value) {
        fPropertyMap.put(key, value);
    }

    protected void addProperty(String key, Boolean value) {
        fBooleanMap.put(key, value);
    }

    protected void addProperty(String key, Long value) {
        fLongMap.put(key, value);
    }

    @Override
    public String jsonify() {
        StringBuilder propBuilder = new StringBuilder();
        propBuilder.append("{");

        appendMapContents(propBuilder, fPropertyMap, new JSStringTransformer());
        if (!fBooleanMap.isEmpty()) {
            // A length above 1 means something already follows the opening brace, so a separator
            // is needed; for example, one string and one boolean give {"a": "x", "b": true}.
            if (propBuilder.length() > 1) {
                propBuilder.append(", ");
            }
            appendMapContents(propBuilder, fBooleanMap, new ToStringTransformer<Boolean>());
        }
        if (!fLongMap.isEmpty()) {
            if (propBuilder.length() > 1) {
                propBuilder.append(", ");
            }
            appendMapContents(propBuilder, fLongMap, new ToStringTransformer<Long>());
        }

        propBuilder.append("}");
        return propBuilder.toString();
    }


    private static<T> StringBuilder appendMapContents(StringBuilder builder, Map<String, T> map,
                                                      SafeTransformer<T, String> safeTransformer) {
        for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
            String key = it.next();
            T value = map.get(key);
            // Keys are wrapped in quotes as given; only the value goes through the transformer.
            builder.append('"' + key + '"').append(": ").append(safeTransformer.transform(value));
            if (it.hasNext()) {
                builder.append(", ");
            }
        }
        return builder;
    }

    private static String escapeControlChars(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    // If value starts with a { or a [, we'll assume it is JSON or some other jsonified data
    // and should not be converted.
    private class JSStringTransformer implements SafeTransformer<String, String> {
        @Override
        public String transform(String s) {
            // This check keeps charAt(0) below from running on null or empty input; an empty
            // string comes back as a pair of quotes.
            if (s == null || s.isEmpty()) {
                return '"' + s + '"';
            }
            if (s.charAt(0) == '{' || s.charAt(0) == '[') {
                return s;
            }
            // Backslashes are doubled before quotes are escaped, so the backslash inserted in
            // front of each quote is not itself doubled.
            return '"' + escapeControlChars(s.replace("\\", "\\\\").replace("\"", "\\\"")) + '"';
        }
    }

    private class ToStringTransformer<T> implements SafeTransformer<T, String> {
        @Override
        public String transform(T t) {
            return t.toString();
        }
    }
}
