/*
 * Callback interface whose single method releases an object of type T.
 */
package com.mathworks.toolbox.distcomp.util;

interface FreeFctor<T> {
    public void free(T obj);
}
