/*
 * Combines raw-object access with Closeable and adds no methods of its own.
 */
package com.mathworks.storage.hdfsloader.proxy;

import java.io.Closeable;

public interface ContextClassLoaderGuardInterface extends HdfsObjectProxy, Closeable
{}
