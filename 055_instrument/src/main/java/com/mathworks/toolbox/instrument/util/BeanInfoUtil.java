package com.mathworks.toolbox.instrument.util;

import com.mathworks.beans.EnumPair;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the property descriptors of the instrument objects' bean infos: a property's accessors
 * (named by the property, or given), its tags ("EnumTags": the names that stand for its values),
 * whether it is bound and constrained, hidden, and its editor; and the list of an object's
 * descriptors with the properties that all objects have.
 */
public class BeanInfoUtil {

    public static final EnumPair[] BOOLEAN_TAGS = {
        new EnumPair("on", Boolean.TRUE), new EnumPair("off", Boolean.FALSE)};

    /** The editor of the callback properties: none, they are edited as text. */
    public static final Class CALLBACK_EDITOR_CLASS = null;

    /** The properties that all interface objects have, by name. */
    private static final String[] COMMON = {"Name", "Tag", "Timeout"};

    public static PropertyDescriptor property(String name, Class beanClass) throws IntrospectionException {
        return property(name, true, false, beanClass);
    }

    public static PropertyDescriptor property(String name, boolean hidden, Class beanClass) throws IntrospectionException {
        PropertyDescriptor descriptor = property(name, beanClass);
        descriptor.setHidden(hidden);
        return descriptor;
    }

    public static PropertyDescriptor property(String name, boolean bound, boolean constrained, Class beanClass)
            throws IntrospectionException {
        PropertyDescriptor descriptor = new PropertyDescriptor(name, beanClass);
        descriptor.setBound(bound);
        descriptor.setConstrained(constrained);
        return descriptor;
    }

    public static PropertyDescriptor property(String name, EnumPair[] tags, Class beanClass) throws IntrospectionException {
        return property(name, tags, true, false, beanClass);
    }

    public static PropertyDescriptor property(String name, EnumPair[] tags, boolean bound, boolean constrained,
                                              Class beanClass) throws IntrospectionException {
        PropertyDescriptor descriptor = property(name, bound, constrained, beanClass);
        descriptor.setValue("EnumTags", tags);
        return descriptor;
    }

    public static PropertyDescriptor property(String name, Class editorClass, Class beanClass) throws IntrospectionException {
        return property(name, true, false, editorClass, beanClass);
    }

    public static PropertyDescriptor property(String name, boolean bound, boolean constrained, Class editorClass,
                                              Class beanClass) throws IntrospectionException {
        PropertyDescriptor descriptor = property(name, bound, constrained, beanClass);
        descriptor.setPropertyEditorClass(editorClass);
        return descriptor;
    }

    /** A property with the accessors named; a null setter makes it read-only. */
    public static PropertyDescriptor property(String name, String getter, String setter, Class beanClass)
            throws IntrospectionException {
        PropertyDescriptor descriptor = new PropertyDescriptor(name, beanClass, getter, setter);
        descriptor.setBound(setter != null);
        return descriptor;
    }

    public static PropertyDescriptor property(String name, String getter, String setter, EnumPair[] tags,
                                              Class beanClass) throws IntrospectionException {
        PropertyDescriptor descriptor = property(name, getter, setter, beanClass);
        descriptor.setValue("EnumTags", tags);
        return descriptor;
    }

    /** The object's own descriptors, then those of the common properties that it does not list. */
    public static PropertyDescriptor[] getPropertyDescriptors(PropertyDescriptor[] own, Class beanClass)
            throws IntrospectionException {
        List<PropertyDescriptor> all = new ArrayList<PropertyDescriptor>();
        for (PropertyDescriptor descriptor : own)
            all.add(descriptor);
        for (String name : COMMON) {
            boolean listed = false;
            for (PropertyDescriptor descriptor : own)
                listed |= descriptor.getName().equals(name);
            if (!listed)
                all.add(property(name, beanClass));
        }
        return all.toArray(new PropertyDescriptor[0]);
    }
}
