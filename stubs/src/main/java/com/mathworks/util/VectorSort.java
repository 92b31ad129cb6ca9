package com.mathworks.util;

import java.util.Collections;
import java.util.Vector;

/*
 * Stand-in for the host library's com.mathworks.util.VectorSort (in no part): sorts a Vector in
 * place by the order that a subclass's compare gives. Called members only.
 */
public abstract class VectorSort {

    protected abstract int compare(Object o1, Object o2);

    public void sort(Vector v) {
        if (v != null) {
            Collections.sort(v, this::compare);
        }
    }
}
