/*
 * Describes TexComponent to JavaBeans tools: a display name, a 16x16 colour icon loaded once at
 * class load, and eight editable properties. alignment is edited through EnumEditor with three
 * labelled choices; the other properties get default editors.
 */
package com.mathworks.mwt.latex;

import com.mathworks.beans.EnumPair;
import com.mathworks.beans.editors.EnumEditor;
import com.mathworks.mwt.MWImageResource;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class TexComponentBeanInfo extends SimpleBeanInfo {

    private static final Class kBeanClass = TexComponent.class;
    private static final String kBeanDisplayName = "TeX View";
    private static final String kBeanIconPath = "/com/mathworks/mwt/latex/resources/TexComponent.gif";

    private static Image sBeanIcon = null;

    static {
        // Loading in the static initializer means every instance shares one icon image.
        sBeanIcon = new MWImageResource(kBeanIconPath).getImage();
    }

// Tag strings
    private static final EnumPair[] kAlignmentTags = new EnumPair[] {
        new EnumPair("Left", 0),
        new EnumPair("Center", 1),
        new EnumPair("Right", 2)
    };

    public TexComponentBeanInfo() {
    }

/**
 * Return the property descriptors of the bean.
 */
    public PropertyDescriptor[] getPropertyDescriptors(){
        // The tag values 0, 1 and 2 equal TexComponent's LEFT, CENTER and RIGHT, so picking a
        // label sets an int that setAlignment accepts.
        try {
            return new PropertyDescriptor[] {
                property("alignment", kAlignmentTags),
                property("background"),
                property("bounds"),
                property("defaultFontSize"),
                property("foreground"),
                property("name"),
                property("text"),
                property("opaque"),
            };
        }
        catch (IntrospectionException e) {
            // Each descriptor needs matching accessors on TexComponent. If any of the eight fails,
            // the whole list is dropped and SimpleBeanInfo's default, null, is returned, which
            // makes the Introspector fall back to reflection.
            return super.getPropertyDescriptors();
        }
    }

/**
 * Return the property descriptor for a simple property.
 */
    private static PropertyDescriptor property(String name)
        throws IntrospectionException
    {
        return new PropertyDescriptor(name, kBeanClass);
    }

/**
 * Return the property descriptor for a simple property that uses pairs.
 */
    private static PropertyDescriptor property(String name, EnumPair[] pairs)
        throws IntrospectionException
    {
        PropertyDescriptor p = new PropertyDescriptor(name, kBeanClass);
        p.setPropertyEditorClass(EnumEditor.class);
        // The pairs are attached under the "EnumTags" key so the editor class set above can
        // retrieve them from the descriptor.
        p.setValue("EnumTags", pairs);
        return p;
    }

/**
 * Get the bean descriptor.
 */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd  = new BeanDescriptor(kBeanClass);
        bd.setDisplayName(kBeanDisplayName);
        return bd;
    }

/**
 * Get the bean icon.
 */
    public Image getIcon(int iconType) {
        Image image = null;
        // Only a 16x16 colour request gets the icon; the 32x32 and monochrome types fall through
        // to null.
        switch (iconType) {
            case ICON_COLOR_16x16:
                image = sBeanIcon;
                break;
        }
        return image;
    }
}
