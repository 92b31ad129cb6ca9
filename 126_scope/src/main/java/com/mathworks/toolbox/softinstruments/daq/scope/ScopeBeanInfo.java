/*
 * Describes Scope to the JavaBeans introspection machinery, exposing only the Title property, no
 * events and the display name Scope. The bean class is loaded by name at class initialisation. The
 * enum helper loads its editor class and caches it on first use.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ScopeBeanInfo extends SimpleBeanInfo {
    private static final Class BEAN_CLASS;
    private static final String BEAN_DISPLAY_NAME = "Scope";
    static Class scopeClass;
    static Class enumEditorClass;

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Title needs a getTitle reader and a setTitle writer on Scope. If building the
            // descriptor fails, the code falls through to SimpleBeanInfo, whose null result leaves
            // the Introspector to reflect on its own.
            return new PropertyDescriptor[]{property("Title")};
        } catch (IntrospectionException introspectionException) {
        }
        return super.getPropertyDescriptors();
    }

    private static PropertyDescriptor property(String name)
            throws IntrospectionException {
        PropertyDescriptor descriptor = new PropertyDescriptor(name, BEAN_CLASS);
        descriptor.setValue("BeanUtils.SortKey", name);

        return descriptor;
    }

    private static PropertyDescriptor property(String name, EnumPair[] tags)
            throws IntrospectionException {
        PropertyDescriptor descriptor = new PropertyDescriptor(name, BEAN_CLASS);

        // Tagged properties pair the EnumEditor with their label table under EnumTags, alongside
        // the usual sort key.
        descriptor.setPropertyEditorClass(enumEditorClass == null ? (enumEditorClass = loadClass("com.mathworks.beans.editors.EnumEditor")) : enumEditorClass);
        descriptor.setValue("EnumTags", tags);
        descriptor.setValue("BeanUtils.SortKey", name);

        return descriptor;
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor descriptor = new BeanDescriptor(BEAN_CLASS);
        descriptor.setDisplayName("Scope");
        return descriptor;
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        return new EventSetDescriptor[0];
    }

    public Class getBeanClass() {
        return BEAN_CLASS;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classNotFoundException) {
            // An unchecked error is thrown, so a missing class fails class initialisation instead
            // of yielding null.
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }

    static {
        BEAN_CLASS = scopeClass == null ? (scopeClass = loadClass("com.mathworks.toolbox.softinstruments.daq.scope.Scope")) : scopeClass;
    }
}
