/*
 * Reads typed values out of a copy of a name-to-value map, converting arrays, boxed numbers and
 * strings to int, double, boolean, String or nested helpers. Absent or unconvertible fields fall
 * back to 0, 0.0 or an empty string. Every read goes through the private getObject, which applies
 * the strict checks set by require() for one access or by enableRequireAll() for all accesses.
 * When removeOnAccess is set, the public getString and getObject remove the field, so getRemaining
 * reports what is still unread.
 */
package com.mathworks.toolbox.coder.util;

import com.mathworks.toolbox.coder.mi.StructureUtils;
import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a {@code Map<String, Object>} to provide a more structured interface. Incorporates the
 * idiom of providing a default value when the specified value is missing or is not of the expected
 * type.
 */
public final class StructMapHelper {
    private static final Object[] EMPTY_OBJECT_ARRAY = new Object[] { };

    private final Map<String, Object> fStructMap;
    private final boolean fRemoveOnAccess;
    private boolean fForceStrict, fStrict;

    public StructMapHelper(final Map<String, Object> structMap, final boolean removeOnAccess) {
        // Copies the map so removal on access never changes the caller's map.
        fStructMap = new HashMap<>(structMap);
        fRemoveOnAccess = removeOnAccess;
    }

    /**
     * Checks int[] (first element, 0 if empty), then any Number, then double[] (first element
     * truncated, so {2.9} gives 2), before parsing the string form; a missing field becomes "" and
     * fails to parse, giving 0.
     */
    public int getInt(final String key) {
        final Object value = getObject(key, false);
        if (value instanceof int[]) {
            return ((int[]) value).length > 0 ? ((int[]) value)[0] : 0;
        } else if (value instanceof Number) {
            return ((Number) value).intValue();
        } else if (value instanceof double[]) {
            return ((double[]) value).length > 0 ? (int) ((double[]) value)[0] : 0;
        } else {
            try {
                // This fallback read goes through the public getString, so it removes the field
                // when removeOnAccess is set; a pending require() was already consumed by the
                // getObject call above.
                return Integer.parseInt(getString(key));
            } catch (final NumberFormatException e) {
                return 0;
            }
        }
    }

    public double getDouble(final String key) {
        final Object object = getObject(key, false);
        if (object instanceof double[]) {
            return ((double[]) object).length > 0 ? ((double[]) object)[0] : 0;
        } else if (object instanceof Number) {
            return ((Number) object).doubleValue();
        } else {
            try {
                return Double.parseDouble(getString(key));
            } catch (final NumberFormatException e) {
                return 0.0;
            }
        }
    }

    public boolean getBoolean(final String key) {
        final Object object = getObject(key, false);
        if (object instanceof boolean[]) {
            // Only the first element of a boolean array is used.
            return ((boolean[]) object).length > 0 ? ((boolean[]) object)[0] : false;
        } else {
            return StructureUtils.toBoolean(getString(key, false));
        }
    }

    public boolean isBoolean(final String key) {
        if (!has(key)) {
            return false;
        }
        return StructureUtils.isBoolean(getString(key, false));
    }

    public boolean isNumeric(final String key) {
        if (!has(key)) {
            return false;
        }
        final Object object = getObject(key, false);
        if (object instanceof Number) {
            return true;
        } else {
            // A string such as "3.5" counts as numeric; "abc" does not.
            final String string = getString(key, false);
            try {
                Double.parseDouble(string);
                return true;
            } catch (final NumberFormatException e) {
                return false;
            }
        }
    }

    public String getString(final String key) {
        return getString(key, fRemoveOnAccess);
    }

    @NotNull
    public StructMapHelper getStruct(final String key) {
        // Takes the first element of getStructs; a struct with no elements makes next() throw
        // NoSuchElementException.
        return getStructs(key).iterator().next();
    }

    @NotNull
    public List<StructMapHelper> getStructs(final String key) {
        if (!isStructs(key)) {
            throw new IllegalArgumentException(String.format("Field '%s' is not a valid struct.", key));
        }

        final List<StructMapHelper> structs = new LinkedList<>();
        final Object value = getObject(key);
        // Each element becomes its own helper that shares this helper's removeOnAccess setting;
        // the strict flags are not passed on.
        for (int i = 0; i < CodeGenerationUtils.getStructLength(value); i++) {
            final Map<String, Object> struct = CodeGenerationUtils.mapStruct(value, i);
            assert (struct != null);
            structs.add(new StructMapHelper(struct, fRemoveOnAccess));
        }
        return structs;
    }

    public boolean isStructs(final String key) {
        // A struct length of -1 marks a value that is not a struct.
        return has(key) && CodeGenerationUtils.getStructLength(getObject(key, false)) != -1;
    }

    private String getString(final String key, final boolean remove) {
        final Object string = getObject(key, remove);
        // A missing field and a null value both yield the empty string.
        return string != null ? string.toString() : "";
    }

    @NotNull
    public Object[] getObjectArray(final String key) {
        final Object array = getObject(key);
        // Primitive arrays, non-array values and missing fields all give the shared empty array.
        return array instanceof Object[] ? (Object[]) array : EMPTY_OBJECT_ARRAY;
    }

    public Object getObject(final String key) {
        return getObject(key, fRemoveOnAccess);
    }

    private Object getObject(final String key, final boolean remove) {
        // In strict mode, ensure that the field is present; require() applies to a single access.
        if (fForceStrict || fStrict) {
            // assertHas throws IllegalStateException for a missing field. Only fStrict is reset
            // here, so enableRequireAll keeps every access checked until disableRequireAll.
            assertHas(key);
            fStrict = false;
        }

        return remove ? fStructMap.remove(key) : fStructMap.get(key);
    }

    public boolean has(final String key) {
        return fStructMap.containsKey(key);
    }

    public String assertHas(final String key) {
        if (!fStructMap.containsKey(key)) {
            throw new IllegalStateException("Struct missing field: " + key);
        }
        return key;
    }

    public StructMapHelper require() {
        fStrict = true;
        return this;
    }

    public StructMapHelper enableRequireAll() {
        fForceStrict = true;
        return this;
    }

    public StructMapHelper disableRequireAll() {
        fForceStrict = false;
        return this;
    }

    /**
     * Returns a copy, so with removeOnAccess it lists the fields not yet read, and changing it
     * does not affect this helper.
     */
    public Map<String, Object> getRemaining() {
        return new HashMap<>(fStructMap);
    }
}
