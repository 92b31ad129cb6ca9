/*
 * Contract for turning two source objects into a pair of trees, read back through getLeftTree and
 * getRightTree.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.tree;

import com.mathworks.comparisons.exception.ComparisonException;

public interface ComparisonBuilder<T> {
    void build(T object1, T object2) throws ComparisonException;

    Tree getLeftTree();

    Tree getRightTree();

    void reset();
}
