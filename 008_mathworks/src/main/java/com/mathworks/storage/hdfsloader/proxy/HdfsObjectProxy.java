/*
 * Gives access to the unwrapped object behind each proxy through getRaw.
 */
package com.mathworks.storage.hdfsloader.proxy;

public interface HdfsObjectProxy
{
    Object getRaw();
}
