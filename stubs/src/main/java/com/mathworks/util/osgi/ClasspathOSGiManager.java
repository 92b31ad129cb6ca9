/*
 * Stand-in for the host's plug-in registry on the class path (com.mathworks.util.osgi.ClasspathOSGiManager):
 * the implementors of a type are those that java.util.ServiceLoader finds.
 */
package com.mathworks.util.osgi;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public final class ClasspathOSGiManager {
    private static final ClasspathOSGiManager INSTANCE = new ClasspathOSGiManager();

    private ClasspathOSGiManager() {
    }

    public static ClasspathOSGiManager getInstance() {
        return INSTANCE;
    }

    public <T> List<T> getImplementors(Class<T> type) {
        List<T> implementors = new ArrayList<>();
        for (T implementor : ServiceLoader.load(type)) {
            implementors.add(implementor);
        }
        return implementors;
    }
}
