// Stands in for the host's ClassLoaderBridge, which finds classes on the host's dynamic Java
// class path. Here the class path is the JVM's own.
package com.mathworks.util;

public class ClassLoaderBridge {

    public static Class findClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
    }
}
