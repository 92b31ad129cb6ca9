package com.mathworks.util.jarloader;

/** Stand-in for the host library class com.mathworks.util.jarloader.SimpleClassLoader (not in any
 *  part): the loader of bean classes from jars; here the application's own class loader. */
public class SimpleClassLoader extends ClassLoader {
    public static final SimpleClassLoader ourLoader = new SimpleClassLoader();

    private SimpleClassLoader() {
        super(SimpleClassLoader.class.getClassLoader());
    }
}
