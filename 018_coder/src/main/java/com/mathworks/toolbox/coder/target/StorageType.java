/*
 * Tags stored values as integer, double, boolean or string so they can be written as text and
 * parsed back; fromValue picks a tag from a value's runtime class and asType parses text for a
 * tag.
 */
package com.mathworks.toolbox.coder.target;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum StorageType {
    INTEGER(true, false),
    DOUBLE(true, false),
    BOOLEAN(false, true),
    STRING(false, false);

    private static final Map<Class<?>, StorageType> CLAZZES;
    static {
        CLAZZES = new HashMap<>();
        CLAZZES.put(Boolean.class, BOOLEAN);
        CLAZZES.put(Double.class, DOUBLE);
        // Float and Long are stored under wider tags, and asType reads them back as Double, and as
        // Integer when the value fits in an int, otherwise as Long.
        CLAZZES.put(Float.class, DOUBLE);
        CLAZZES.put(Integer.class, INTEGER);
        CLAZZES.put(Long.class, INTEGER);
    }

    private final boolean fNumber;
    private final boolean fLogical;

    private StorageType(boolean isNumber, boolean isLogical) {
        // Allows at most one of the two flags, so no tag is both numeric and logical.
        assert !isNumber && !isLogical || isNumber ^ isLogical;

        fNumber = isNumber;
        fLogical = isLogical;
    }

    public boolean isLogical() { return fLogical; }

    public boolean isNumber() { return fNumber; }

    public static @NotNull StorageType fromValue(Object value) {
        // Lookup uses the exact runtime class, so null and any class outside the table, such as
        // String, falls to STRING.
        if(value != null && CLAZZES.containsKey(value.getClass())) {
            return CLAZZES.get(value.getClass());
        }
        return STRING;
    }

    public static @Nullable Object asType(String value, StorageType type) {
        if(value == null) return null;

        try {
            switch(type) {
            // Parses as long and narrows when the cast loses nothing: "42" gives Integer 42,
            // "3000000000" gives Long.
            case INTEGER: { long l = Long.parseLong(value); return l == (int) l ? (Object) (int) l : (Object) l; }
            case DOUBLE: return Double.parseDouble(value);
            // Any text other than "true", ignoring case, parses as false instead of failing.
            case BOOLEAN: return Boolean.parseBoolean(value);
            case STRING: return value;
            default:
                throw new IllegalArgumentException("Unsupported StorageType");
            }
        } catch(NumberFormatException ignored) {
            return null;
        }
    }
}
