/*
 * Stand-in for the host comparison tool's tree of compared items (com.mathworks.comparisons.difference.TreeModel).
 */
package com.mathworks.comparisons.difference;

import java.util.List;

public interface TreeModel<T> {
    List<T> getChildren(T node);
}
