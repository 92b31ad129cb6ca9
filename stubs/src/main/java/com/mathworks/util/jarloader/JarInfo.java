package com.mathworks.util.jarloader;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.util.List;

/** Stand-in for the host library class com.mathworks.util.jarloader.JarInfo (in no part): the beans
 *  that a loaded jar's manifest names, with their bean infos and new instances. */
public class JarInfo {
    private final ClassLoader fLoader;
    private final List<String> fBeanNames;

    JarInfo(ClassLoader loader, List<String> beanNames) {
        fLoader = loader;
        fBeanNames = beanNames;
    }

    public int getCount() {
        return fBeanNames.size();
    }

    public String getName(int index) {
        return fBeanNames.get(index);
    }

    public BeanInfo getBeanInfo(int index) {
        try {
            return Introspector.getBeanInfo(Class.forName(getName(index), false, fLoader));
        } catch (ClassNotFoundException | IntrospectionException e) {
            return null;
        }
    }

    public Object getInstance(String name) {
        try {
            return Class.forName(name, true, fLoader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
