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
        if (rows != null && columns == 1 && keyColumn >= 0 && keyColumn < rows.length) {
            sortByRow(rows, keyColumn);
            return;
        }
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

    /** With 1 as the second argument the table is held by rows (Object[keys][items]): the items
     *  are sorted by the values of row keyRow, and every row follows that order. */
    private void sortByRow(Object[][] rows, int keyRow) {
        final Object[] key = rows[keyRow];
        Integer[] order = new Integer[key.length];
        for (int i = 0; i < order.length; i++) order[i] = i;
        Arrays.sort(order, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                Object x = key[a];
                Object y = key[b];
                if (x instanceof String && y instanceof String) {
                    return ((String) x).compareToIgnoreCase((String) y);
                }
                return ((Comparable) x).compareTo(y);
            }
        });
        for (Object[] row : rows) {
            Object[] copy = row.clone();
            for (int i = 0; i < order.length; i++) row[i] = copy[order[i]];
        }
    }
}
