/*
 * Static helpers that read a field by name through reflection, either from an object or as a
 * static field of a named class, and find the first component of a given class in a container
 * tree. The field readers search the class and then each superclass in turn. They return null
 * instead of throwing when the class or field is missing or the read fails.
 */
package com.mathworks.page.datamgr.utils;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.lang.reflect.ReflectPermission;

import javax.swing.JComponent;

public class DMUtils {

    public static Object getPropertyValue(Object obj, String propertyName) {
        new ReflectPermission("Utils", "suppressAccessChecks");

        Class objClass = obj.getClass();
        Field field = null;
        String sMessage = null;
        try {
            field = objClass.getDeclaredField(propertyName);
        } catch (Exception exc) {
            sMessage = exc.toString();
        }

        // walk up the class hierarchy until the field is found
        while (objClass != null && field == null) {
            // Past Object the superclass is null, so the lookup throws, the exception is caught,
            // and the loop ends; every failed lookup records a message, so a missing field returns
            // null below.
            objClass = objClass.getSuperclass();
            try {
                field = objClass.getDeclaredField(propertyName);
            } catch (Exception exc) {
                sMessage = exc.toString();
            }
        }

        if (field == null && sMessage != null) {
            return null;
        }

        // Lets private and protected fields be read.
        field.setAccessible(true);

        try {
            return field.get(obj);
        } catch (Exception exc) {
        }

        return null;
    }

    public static Object getStaticPropertyValue(String className, String propertyName) {
        new ReflectPermission("Utils", "suppressAccessChecks");

        Class objClass = null;
        try {
            objClass = Class.forName(className);
        } catch (Exception exc) {
            return null;
        }

        Field field = null;
        try {
            field = objClass.getDeclaredField(propertyName);
        } catch (Exception exc) {
        }
        while (objClass != null && field == null) {
            objClass = objClass.getSuperclass();
            try {
                field = objClass.getDeclaredField(propertyName);
            } catch (Exception exc) {
            }
        }

        if (field == null) {
            return null;
        }

        field.setAccessible(true);

        try {
            // For a static field the instance argument to get is ignored, so passing the Class
            // still reads the static value.
            return field.get(objClass);
        } catch (Exception exc) {
        }

        return null;
    }

    public static JComponent searchForObject(Container panelToSearch, Class classToFind) {
        Object ob = null;

        Component[] children = panelToSearch.getComponents();
        // Depth-first in component order: a matching child is returned at once without searching
        // inside it, otherwise its children are searched before the next sibling.
        for (int i = 0; i < children.length; i++) {
            if (classToFind.isInstance(children[i])) {
                // A match is cast to JComponent, so classToFind is expected to name a JComponent
                // type.
                return (JComponent) children[i];
            } else if (children[i] instanceof Container) {
                JComponent jComp = searchForObject((Container) children[i], classToFind);
                if ((jComp != null) && classToFind.isInstance(jComp)) {
                    return jComp;
                }
            }
        }

        return null;
    }
}
