/*
 * Describes the checkbox component to JavaBeans introspection through a display name, a 16x16
 * color icon and five properties. The component class is loaded by name during static
 * initialization and cached, and a missing class surfaces as NoClassDefFoundError. If any property
 * descriptor cannot be built, the property list falls back to the SimpleBeanInfo default.
 */
package com.mathworks.mwt;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * MWCheckbox  BeanInfo
 *
 * @product mwt
 */
public class MWCheckboxBeanInfo extends SimpleBeanInfo {

    /* Bean class symbols */
    private static final Class kBeanClass = (MWCheckboxBeanInfo.mwCheckboxClassCache == null) ? 
        (MWCheckboxBeanInfo.mwCheckboxClassCache = loadClass("com.mathworks.mwt.MWCheckbox")) : MWCheckboxBeanInfo.mwCheckboxClassCache;
    private static final String kBeanDisplayName = "checkbox";
    private static final String kBeanIconPath = "resources/MWCheckbox.gif";

    /**
     * Set by the kBeanClass initializer; because this field has no initializer of its own, that
     * assignment is not overwritten afterwards.
     */
    static Class mwCheckboxClassCache;

    /* BeanInfo methods */
    public PropertyDescriptor [] getPropertyDescriptors () {
        try {
            return new PropertyDescriptor [] {
                /* Descriptors should be in alphabetical order by property name */
                property("bounds"),
                property("font"),
                property("label"),
                property("name"),
                property("state")
            };
        } catch (IntrospectionException exception) {
            // The SimpleBeanInfo default returns null, which leaves property discovery to normal
            // introspection.
            return super.getPropertyDescriptors();
        }
    }

    /**
     * This constructor derives accessor names from the key, so "state" needs getState or isState
     * plus setState; otherwise it throws IntrospectionException.
     */
    private static PropertyDescriptor property (
        String key 
    ) throws IntrospectionException {
        /* Use only the class; don't specify read and write methods */
        return new PropertyDescriptor(key, kBeanClass);
    }

    public BeanDescriptor getBeanDescriptor () {
        BeanDescriptor descriptor = new BeanDescriptor(kBeanClass);
        descriptor.setDisplayName(kBeanDisplayName);
        return descriptor;
    }

    public Image getIcon (int kind) {
        Image result = null;
        // Only the 16x16 color kind returns an image; every other kind yields null.
        switch (kind) {
            case BeanInfo.ICON_COLOR_32x32 :
                break;
            case BeanInfo.ICON_MONO_32x32 :
                break;
            case BeanInfo.ICON_COLOR_16x16 :
                result = loadImage(kBeanIconPath);
                break;
            case BeanInfo.ICON_MONO_16x16 :
            default :
                break;
        }
        return result;
    }

    /* Implementation methods */

    static Class loadClass (String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            // Rethrown as an Error so a failure inside the static initializer needs no
            // checked-exception handling.
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}

// class MWCheckboxBeanInfo
