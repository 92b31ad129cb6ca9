/*
 * Wraps any value as Unique, taking its id from the value's identity hash in hex, so the id
 * follows object identity, not equality.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.util.Unique;

public class UniqueContainer<T> implements Unique {

    private final T fValue;

    public UniqueContainer(final T value) {
        this.fValue = value;
    }

    public T getValue(){
        return fValue;
    }

    public String getUUID() {
        return Integer.toHexString(System.identityHashCode(fValue));
    }
}
