package com.mathworks.util;

/**
 * Stand-in for the host library class com.mathworks.util.Combsort (in no part): a comb sort of the
 * rows of parallel column arrays, and the reversal of a range. Called members only.
 */
public final class Combsort {
    private Combsort() {
    }

    /**
     * Sorts rows lo..hi of the columns (each an Object[] of one length) in ascending order, comparing
     * the columns in the order that cues names them. index, when given, is permuted with the rows.
     */
    public static void sort(Object[] columns, int[] cues, int[] index, int lo, int hi) {
        int gap = hi - lo + 1;
        boolean swapped = true;
        while (gap > 1 || swapped) {
            gap = Math.max(1, (int) (gap / 1.3));
            swapped = false;
            for (int i = lo; i + gap <= hi; i++) {
                if (compareRows(columns, cues, i, i + gap) > 0) {
                    for (Object column : columns) {
                        swap((Object[]) column, i, i + gap);
                    }
                    if (index != null) {
                        int t = index[i];
                        index[i] = index[i + gap];
                        index[i + gap] = t;
                    }
                    swapped = true;
                }
            }
        }
    }

    /** Reverses items lo..hi of the array, and of index when given. */
    public static void flip(Object[] array, int[] index, int lo, int hi) {
        for (int i = lo, j = hi; i < j; i++, j--) {
            swap(array, i, j);
            if (index != null) {
                int t = index[i];
                index[i] = index[j];
                index[j] = t;
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareRows(Object[] columns, int[] cues, int a, int b) {
        for (int cue : cues) {
            Object[] column = (Object[]) columns[cue];
            Object x = column[a];
            Object y = column[b];
            int c;
            if (x == null || y == null) {
                c = x == y ? 0 : (x == null ? -1 : 1);
            } else if (x instanceof String && y instanceof String) {
                c = ((String) x).compareToIgnoreCase((String) y);
            } else {
                c = ((Comparable) x).compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static void swap(Object[] array, int i, int j) {
        Object t = array[i];
        array[i] = array[j];
        array[j] = t;
    }
}
