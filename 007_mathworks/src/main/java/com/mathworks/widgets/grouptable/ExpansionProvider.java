/*
 * Opens the expansion context that supplies child rows for an item.
 */
package com.mathworks.widgets.grouptable;

public interface ExpansionProvider<T> {
    ExpansionContext<T> openContext(T item);
}
