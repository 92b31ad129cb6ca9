package com.mathworks.util;

import java.util.Arrays;

/*
 * Stand-in for the host library's com.mathworks.util.QSortAlgorithm (in no part): sorts strings
 * in place, ignoring case. Called members only.
 */
public class QSortAlgorithm {

    public void sort(String[] a) {
        if (a != null) {
            Arrays.sort(a, String.CASE_INSENSITIVE_ORDER);
        }
    }
}
