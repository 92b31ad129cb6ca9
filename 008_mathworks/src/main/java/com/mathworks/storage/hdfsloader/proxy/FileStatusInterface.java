/*
 * File metadata contract: directory flag, path and length.
 */
package com.mathworks.storage.hdfsloader.proxy;

public interface FileStatusInterface extends HdfsObjectProxy
{
    boolean isDir();
    PathInterface getPath();
    long getLen();
}
