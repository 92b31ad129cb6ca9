package com.mathworks.util;

/*
 * Stand-in for the host library class com.mathworks.util.ClassLoaderBridge (not in any part).
 * Called members only: finds a class by name for code that builds objects named in data files.
 */
public class ClassLoaderBridge {
    public static Class findClass(String className) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ClassLoaderBridge.class.getClassLoader();
        }
        return Class.forName(className, true, loader);
    }
}
