/*
 * Destination that receives a value read by PropertyGet.apply.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

public interface PropertySink<T> {
    public void put(T value);
}
