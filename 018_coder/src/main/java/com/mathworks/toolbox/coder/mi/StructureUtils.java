package com.mathworks.toolbox.coder.mi;

import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility methods for converting structures from MEX-style to somewhat closer to Java-style.
 *
 */
public final class StructureUtils
{
    //
    // Constants.
    //

    private static final Pattern FLOATING_POINT_TRUE = Pattern.compile("^1\\.0*$");

    //
    // Constructors and initializers.
    //

    private StructureUtils() { }

    //
    // Ad hoc deserialization.
    //

    @Nullable
    public static <T> T translateSingle(Class<T> type, Object obj)
    {
        final List<T> translate = translate(type, obj);
        // Returns the first translated record, or null when obj yields none.
        return !translate.isEmpty() ? translate.get(0) : null;
    }

    /**
     * This method is used to deserialize into POJO objects. It is dangerous,
     * because object field types are not compared for "reasonableness" before
     * being assigned. Some common array transformations are performed, but in
     * general the MATLAB types must match the declared field types.
     *
     * In general, the restriction on field names is that they match, but with
     * initial uppercase characters lowercase'd. Additionally, the reserved
     * Java names class and package get the 'Name' suffix tacked onto them.
     */
    @NotNull
    public static <T> List<T> translate(Class<T> type, Object obj)
    {
        final List<T> results = new ArrayList<T>();
        // This check must precede the cast below, because an empty MATLAB struct would otherwise
        // throw ClassCastException.
        if (obj instanceof double[]) {
            /*
             * Empty structures show up as zero-length double[] instead of
             * Object[].
             */
            return results;
        }
        // Any other non-Object[] input throws ClassCastException here. A null input throws
        // NullPointerException at the length check.
        Object[] records = (Object[]) obj;
        Map<String, Integer> fieldMap = null;
        boolean singleHeaderRecord = true;

        /*
         * If element 0 holds the field names, element 1 holds the records and
         * the same header applies to all of them. Otherwise each record
         * carries its own header.
         */
        if (records.length > 0 && records[0] instanceof String[]) {
            // Shared-header layout is {String[] names, Object[] records}, and each record is the
            // values array indexed through this header.
            fieldMap = ConversionUtils.processHeader((Object[]) records[0]);
            records = (Object[]) records[1];
            singleHeaderRecord = false;
        }

        // Elements that are not Object[] are kept only when already of the target type. Anything
        // else is dropped silently.
        for (Object file : records) {
            if (!(file instanceof Object[])) {
                if (type.isInstance(file)) {
                    results.add(type.cast(file));
                }
            } else {
                // If each record carries its own header, then each element of
                // records should be {field-names, {values}}.
                Object[] record = (Object[]) file;
                if (singleHeaderRecord) {
                    // In per-record layout {names, {values}} the values sit one level deeper, at
                    // [1][0].
                    fieldMap = ConversionUtils.processHeader((Object[]) ((Object[]) file)[0]);
                    record = (Object[]) ((Object[]) ((Object[]) file)[1])[0];
                }

                T item;
                try {
                    // The target type needs an accessible no-argument constructor. The item is
                    // added before its fields are assigned.
                    item = type.newInstance();
                    results.add(item);
                } catch (Exception e) {
                    throw new IllegalArgumentException(e);
                }

                // This is declared outside the loop so the NoSuchFieldException handler can use
                // the converted name.
                String field = null;
                // Assign via reflection.
                for (Map.Entry<String, Integer> e : fieldMap.entrySet()) {
                    try {
                        field = e.getKey();
                        // Only the first character changes: "MxInfoID" becomes "mxInfoID", and
                        // "Class" becomes "className".
                        if (Character.isUpperCase(field.charAt(0))) {
                            field = Character.toLowerCase(field.charAt(0)) + field.substring(1);
                        }
                        if (field.equals("class") || field.equals("package")) {
                            field += "Name";
                        }
                        Field f = type.getField(field);
                        Object value = record[e.getValue()];
                        // Object-typed arrays recurse, and each element is translated as its own
                        // record set.
                        if (f.getType().isArray() && !f.getType().getComponentType().isPrimitive()) {
                            // Looping case. Process the array.
                            List<?> children = translate(f.getType().getComponentType(), value);
                            f.set(item, children.toArray((Object[]) Array.newInstance(f.getType().getComponentType(),
                                                                                      children.size())));
                        } else if (f.getType() == File.class) {
                            f.set(item, new File((String) value));
                        } else if (f.getType() == int.class && value instanceof double[] && ((double[]) value).length > 0) {
                            f.set(item, (int) ((double[]) value)[0]);
                        } else if (f.getType() == int.class && value instanceof int[]) {
                            f.set(item, ((int[]) value)[0]);
                        } else if (f.getType() == double.class && value instanceof double[] && ((double[]) value).length > 0) {
                            f.set(item, ((double[]) value)[0]);
                        } else if (f.getType() == boolean.class && value instanceof boolean[]) {
                            f.set(item, ((boolean[]) value)[0]);
                        } else if (f.getType() == int[].class && value instanceof double[]) {
                            int[] d = new int[((double[]) value).length];
                            for (int i = 0; i < d.length; i++) {
                                d[i] = (int) ((double[]) value)[i];
                            }
                            f.set(item, d);
                        } else if (f.getType() == boolean[].class && value instanceof double[]) {
                            // Only an exact 1.0 becomes true, so 2.0 gives false.
                            boolean[] d = new boolean[((double[]) value).length];
                            for (int i = 0; i < d.length; i++) {
                                d[i] = ((double[]) value)[i] == 1.0;
                            }
                            f.set(item, d);
                        } else if (value instanceof double[] && ((double[]) value).length <= 0) {
                            /*
                             * Zero-length double arrays are treated as place
                             * holders and leave the field untouched.
                             */
                            continue;
                        } else if (Object.class.isAssignableFrom(f.getType())
                                && CodeGenerationUtils.getStructLength(value) != -1) {
                            // Recur, the field is a struct.
                            List<?> child = translate(f.getType(), value);
                            if (!child.isEmpty()) {
                                f.set(item, child.get(0));
                            }
                        } else {
                            // The value is assigned unconverted, and a type mismatch throws
                            // IllegalArgumentException from Field.set, which is not caught here.
                            f.set(item, value);
                        }
                    } catch (IllegalAccessException e1) {
                        /*
                         * Ignored; inaccessible fields are not set.
                         */
                    } catch (NoSuchFieldException e1) {
                        /*
                         * Fields without a matching Java field are skipped,
                         * apart from checking for a case mismatch.
                         */
                        if (type != null && field != null) {
                            // This reports only with assertions enabled. Otherwise unknown fields
                            // are skipped without notice.
                            assertFieldCorrectCase(type, field);
                        }
                    }
                }
            }
        }
        return results;
    }

    private static void assertFieldCorrectCase(Class<?> type, String field)
    {
        for (Field f : type.getFields()) {
            // This fires when a Java field differs only by case. For example, source "ID" becomes
            // "iD", which misses a field named "id".
            assert !f.getName().equalsIgnoreCase(field)
                    : String.format("Found possible case mismatch in field names: %s --> %s", f.getName(), field);
        }
    }

    //
    // Type identification and conversion utility methods.
    //

    public static boolean isBoolean(@Nullable final Object value)
    {
        // Null is treated as an empty string, which is neither true nor false.
        final String sValue = value != null ? value.toString() : "";
        // Accepts "true" and "false" in any case, "1", "0" and 1.0-style strings, but not "0.0".
        return sValue.equalsIgnoreCase("true")
                || sValue.equalsIgnoreCase("false")
                || sValue.equals("1")
                || sValue.equals("0")
                || FLOATING_POINT_TRUE.matcher(sValue).matches();
    }

    public static boolean toBoolean(@Nullable final Object value)
    {
        final String sValue = value != null ? value.toString() : "";
        // parseBoolean ignores case, so "TRUE" is true, while "0", "0.0" and unrecognised text
        // give false.
        return Boolean.parseBoolean(sValue)
                || "1".equals(sValue)
                || FLOATING_POINT_TRUE.matcher(sValue).matches();
    }

    public static int toInteger(@NotNull final Object value)
    {
        final int result;
        // Number values are narrowed with intValue. Arrays use their first element, so an empty
        // array throws ArrayIndexOutOfBoundsException.
        if (value != null && value instanceof Number) {
            result = ((Number) value).intValue();
        } else if (value != null && value instanceof int[]) {
            result = ((int[]) value)[0];
        } else if (value != null && value instanceof double[]) {
            result = (int) ((double[]) value)[0];
        } else {
            // Strings such as "3" are not parsed and are rejected here.
            throw new IllegalArgumentException("Unexpected value: " + value);
        }
        return result;
    }
}
