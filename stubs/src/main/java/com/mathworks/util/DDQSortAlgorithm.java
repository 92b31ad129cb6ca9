package com.mathworks.util;

import java.util.Arrays;
import java.util.Comparator;

/*
 * Stand-in for the host library's com.mathworks.util.DDQSortAlgorithm (in no part): sorts the
 * rows of a table (Object[rows][columns]) in place by one column, ignoring case for strings.
 * Called members only.
 */
public class DDQSortAlgorithm {

    /**
     * @param columns the number of columns of each row
     * @param keyColumn the column the rows are sorted by
     */
    public void sort(Object[][] rows, int columns, final int keyColumn) {
        if (rows == null || keyColumn < 0 || keyColumn >= columns) {
            return;
        }
        Arrays.sort(rows, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                Object x = a[keyColumn];
                Object y = b[keyColumn];
                if (x instanceof String && y instanceof String) {
                    return ((String) x).compareToIgnoreCase((String) y);
                }
                return ((Comparable) x).compareTo(y);
            }
        });
    }
}
