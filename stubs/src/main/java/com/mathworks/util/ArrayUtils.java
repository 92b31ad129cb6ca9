package com.mathworks.util;

import java.lang.reflect.Array;

/*
 * Stand-in for the host library's com.mathworks.util.ArrayUtils (in no part): shape queries on
 * Java arrays of any dimension. Called members only.
 */
public class ArrayUtils {

    private ArrayUtils() {
    }

    /** @return true when every sub-array of the same level has the same length */
    public static boolean isRectangular(Object array) {
        return array != null && array.getClass().isArray() && lengthsOf(array) != null;
    }

    /** @return the length of each dimension (those of the first element at each level) */
    public static int[] getLengths(Object array) {
        int[] lengths = lengthsOf(array);
        if (lengths == null) {
            throw new IllegalArgumentException("array is not rectangular");
        }
        return lengths;
    }

    private static int[] lengthsOf(Object array) {
        int depth = 0;
        for (Class c = array.getClass(); c.isArray(); c = c.getComponentType()) {
            depth++;
        }
        int[] lengths = new int[depth];
        return fill(array, 0, lengths, new boolean[depth]) ? lengths : null;
    }

    private static boolean fill(Object array, int level, int[] lengths, boolean[] seen) {
        int n = Array.getLength(array);
        if (!seen[level]) {
            seen[level] = true;
            lengths[level] = n;
        } else if (lengths[level] != n) {
            return false;
        }
        if (level + 1 < lengths.length) {
            for (int i = 0; i < n; i++) {
                Object sub = Array.get(array, i);
                if (sub == null || !fill(sub, level + 1, lengths, seen)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Shared empty arrays of the primitive types. */
    public static final class EmptyPrimitives {
        public static final int[] INT = new int[0];

        private EmptyPrimitives() {
        }
    }
}
