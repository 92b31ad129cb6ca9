/*
 * Supplies JavaBeans introspection data for MWListbox: a bean descriptor with display name and a
 * lightweight flag, a fixed list of property descriptors, and a 16x16 color icon. Two helpers
 * build the descriptors, and the array helper also attaches a string-array editor that permits
 * blank entries.
 */
package com.mathworks.mwt;

import com.mathworks.beans.editors.StringArrayEditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo for the MWListbox bean.
 */
public class MWListboxBeanInfo extends SimpleBeanInfo {
    /**
     * The bean descriptor and every property descriptor look up their accessors on this class.
     */
    private static final Class kBeanClass = MWListbox.class;
    private static final String kBeanDisplayName = "listbox";
    private static final String kBeanIconPath    = "/com/mathworks/mwt/resources/MWListbox.gif";

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor descriptor = new BeanDescriptor(kBeanClass);
        descriptor.setDisplayName(kBeanDisplayName);
        descriptor.setValue("lightweight", new Boolean(true));
        return descriptor;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {
                property("bounds"),
                property("font"),
                arrayProperty("items"),
                property("multiSelection"),
                property("name"),
                property("borderStyle"),
                property("headersVisible"),
                arrayProperty("headers"),
                property("columnCount"),
                property("editable"),
            };
        } catch (IntrospectionException ex) {
            // Any one failing name discards the whole list; SimpleBeanInfo then returns null,
            // leaving introspection to reflection.
            return super.getPropertyDescriptors();
        }
    }

    private static PropertyDescriptor property(String name) throws IntrospectionException {
        // The accessor names come from the capitalized property name, for example "columnCount"
        // gives getColumnCount and setColumnCount; missing accessors throw IntrospectionException.
        return new PropertyDescriptor(name, kBeanClass);
    }

    private static PropertyDescriptor arrayProperty(String name) throws IntrospectionException {
        PropertyDescriptor pd = new PropertyDescriptor(name, kBeanClass);
        pd.setPropertyEditorClass(StringArrayEditor.class);
        pd.setValue("StringArrayEditor.AllowBlanks", new Boolean(true));
        return pd;
    }

    @Override
    public Image getIcon(int iconType) {
        Image img = null;
        switch(iconType) {
        // Every other icon type returns null.
        case ICON_COLOR_16x16 :
            img = loadImage(kBeanIconPath);
            break;
        }
        return img;
    }
}
