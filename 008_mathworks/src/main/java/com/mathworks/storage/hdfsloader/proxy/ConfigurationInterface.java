/*
 * Key-value configuration contract: string lookup with or without a default, assignment, loading
 * from serialized bytes, and setting a class loader.
 */
package com.mathworks.storage.hdfsloader.proxy;

import java.io.IOException;

public interface ConfigurationInterface extends HdfsObjectProxy
{
    String get(String key);
    String get(String key, String defaultValue);
    void set(String key, String value);
    void readFields(byte[] serializedConf) throws IOException;
    void setClassLoader(ClassLoader classLoader);
}
