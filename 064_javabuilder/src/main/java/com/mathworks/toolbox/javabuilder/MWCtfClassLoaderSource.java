package com.mathworks.toolbox.javabuilder;

import java.io.InputStream;

/**
 * Reads the component archive as a resource beside the given class, through that class's class
 * loader.
 */
public class MWCtfClassLoaderSource extends MWCtfSource {
    private final Class<?> fClass;

    public MWCtfClassLoaderSource(Class<?> aClass) {
        fClass = aClass;
    }

    public InputStream getInputStream(String componentName) {
        return fClass.getResourceAsStream(archiveName(componentName));
    }

    public String toString() {
        return "the resources of " + fClass.getName();
    }
}
