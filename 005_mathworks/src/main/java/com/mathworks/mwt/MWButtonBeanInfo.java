/*
 * Describes the push button bean to bean tools: the properties to expose, its display name and a
 * 16x16 color icon. The bean class is looked up by name while this class initializes, and every
 * descriptor is built against that class.
 */
package com.mathworks.mwt;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo for the MWButton bean.
 */
public class MWButtonBeanInfo extends SimpleBeanInfo {
    /**
     * The cache field has no initializer, so it is still null when this runs; the lookup therefore
     * happens here and stores its result in the cache.
     */
    private static final Class kBeanClass =
        (MWButtonBeanInfo.buttonClassCache == null) ? (MWButtonBeanInfo.buttonClassCache = classForName("com.mathworks.mwt.MWButton")) : MWButtonBeanInfo.buttonClassCache;
    private static final String kBeanDisplayName = "push button";
    private static final String kBeanIconPath = "resources/MWButton.gif";

    /**
     * Maps the names shown for textAlignment to the int values the property takes.
     */
    private static final EnumPair[] kTextAlignTags = { new EnumPair(
        "Left",
        1),
        new EnumPair("Center", 0),
        new EnumPair("Right", 2) };

    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor[] pd;
        try {
            pd = new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.property(kBeanClass, "label"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "enabled"),
                BeanUtils.property(
                    kBeanClass,
                    "textAlignment",
                    kTextAlignTags) };
        } catch (IntrospectionException e) {
            // SimpleBeanInfo returns null here, which tells introspection to find the properties
            // itself.
            pd = super.getPropertyDescriptors();
        }
        return pd;
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor retVal = new BeanDescriptor(kBeanClass);
        retVal.setDisplayName(kBeanDisplayName);
        return retVal;
    }

    public Image getIcon(int iconKind) {
        Image retValue = null;
        // Only the 16x16 color kind has an icon; every other kind gets null.
        switch (iconKind) {
            case ICON_COLOR_16x16 :
                retValue = loadImage(kBeanIconPath);
                break;
            default :
                break;
        }
        return retValue;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown as an error, so a failed lookup stops class initialization instead of
            // leaving the bean class null.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class buttonClassCache;
}
