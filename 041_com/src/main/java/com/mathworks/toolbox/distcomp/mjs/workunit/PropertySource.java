/*
 * Supplier of the value that PropertySet.apply writes to a work unit.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

public interface PropertySource<T> {
    public T get();
}
