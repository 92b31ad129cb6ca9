package com.mathworks.toolbox.shared.computils.matlab;

import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Convenience class for accessing the structure array values used by MATLAB to represent arrays of structures.
 */
public class MatlabStructureArray {
    /**
     * One entry per structure element; each entry is an Object[] of field values in the same order
     * as the field names.
     */
    private final Object[] fValues;
    /**
     * Maps each field name to its position within an element's value array.
     */
    private final Map<String, Integer> fFieldIndices;

    /**
     * Creates a new structure array based on the provided internal structure array representation.
     * @param structure MATLAB structure array data: an array holding the field names and the element values.
     */
    public MatlabStructureArray(Object structure) {
        // Expects an Object[] whose first entry is a String[] of field names and whose second is
        // an Object[] of elements. Any other shape fails with ClassCastException.
        Object[] fields = (Object[]) structure;
        String[] fieldNames = (String[]) fields[0];
        fValues = (Object[]) fields[1];

        // ConcurrentHashMap rejects null keys, so a null field name throws here. With duplicate
        // names, the later position wins.
        fFieldIndices = new ConcurrentHashMap<String, Integer>();
        for (int i = 0; i < fieldNames.length; i++) {
            fFieldIndices.put(fieldNames[i], i);
        }
    }

    /**
     * @return The length of the structure array.
     */
    public int getLength() {
        // Counts elements, not fields.
        return fValues.length;
    }

    /**
     * Retrieves values of arbitrary depth from a structure array, according to the specified path.
     * @param index Required array element index. Due to the use of the structure array representation, structures at depths greater than 1 ignore the provided index.
     * @param fieldName Name of the first (top-level) field within the structure array element to retrieve.
     * @param subFieldNames Names of sub-fields within the structure array element to retrieve, which should be specified in descending order (i.e. last sub-field name last).
     * @param <T> Type of the field value to retrieve.
     * @return The value retrieved.
     */
    public <T> T get(int index, String fieldName, String... subFieldNames) {
        // Build up a path of sub-fields from the arguments, and traverse along it until we reach the penultimate field. Then return its value.
        final Deque<String> names = new LinkedList<String>(Arrays.asList(subFieldNames));
        // Prepending the top-level name means the path is never empty, so removeLast always has
        // something to take.
        names.addFirst(fieldName);
        // The loop below descends through every name but the last, which is read from the
        // innermost structure. Example: get(2, "a", "b", "c") reads "a" of element 2, then "b" of
        // element 0, then returns "c" of element 0.
        final String lastName = names.removeLast();

        MatlabStructureArray current = this;
        for (final String name : names) {
            final Object value = current.get(index, name);
            current = new MatlabStructureArray(value);
            // Nested structures are always read at element 0, whatever index the caller gave.
            index = 0;
        }

        return current.get(index, lastName);
    }

    private <T> T get(int index, String fieldName) {
        // The cast to T is unchecked, so a wrong T shows up as ClassCastException where the caller
        // assigns the result. An unknown field name has no index and throws NullPointerException
        // on unboxing. An out-of-range index throws ArrayIndexOutOfBoundsException.
        return (T) ((Object[]) fValues[index])[fFieldIndices.get(fieldName)];
    }
}
