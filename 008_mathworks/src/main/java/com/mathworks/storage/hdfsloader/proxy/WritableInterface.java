/*
 * Writable handle exposing the underlying class plus the inherited raw object.
 */
package com.mathworks.storage.hdfsloader.proxy;

public interface WritableInterface extends HdfsObjectProxy {

    public Class<?> getUnderlyingClass();
}
