/*
 * Writable contract that exposes a byte array and a length.
 */
package com.mathworks.storage.hdfsloader.proxy;

public interface MxArrayWritable2Interface extends WritableInterface
{
    byte[] getBytes();
    int getLength();
}
