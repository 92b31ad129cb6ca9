/*
 * Decides whether a table value matches the given search text.
 */
package com.mathworks.toolbox.coder.proj.table;

public interface PropertyTableSearchPredicate<T> {
    public boolean accept(T obj, String searchText);
}
