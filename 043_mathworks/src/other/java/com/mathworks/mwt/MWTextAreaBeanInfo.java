package com.mathworks.mwt;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * A JavaBeans interface to MWTextArea.
 *
 */
public class MWTextAreaBeanInfo extends SimpleBeanInfo {

    private static final Class kBeanClass = MWTextArea.class;
    private static final String kBeanDisplayName = "Text Area";
    private static final String kBeanIconPath = "resources/MWTextArea.gif";
    /**
     * Loaded once when the class is initialized and shared by every getIcon call.
     */
    private static Image sBeanIcon =
        BeanUtils.loadIcon(kBeanClass, kBeanIconPath);
    
    /**
     * Display names for the scroll style values. 2 is the value MWTextArea's constructor sets.
     */
    private static final EnumPair[] kScrollStyleTags = {
        new EnumPair("Always", 2),
        new EnumPair("Never", 1)
    };

    /**
     * Returns an array of PropertyDescriptors describing the methods
     * of this bean
     * @return An array of PropertyDescriptors
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // If any one descriptor fails, the whole list is dropped and default introspection is used
        // instead.
        try {
            PropertyDescriptor[] pdList = {
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "editable"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.property(kBeanClass, "hScrollStyle", kScrollStyleTags),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "text"),
                BeanUtils.property(kBeanClass, "vScrollStyle", kScrollStyleTags)
            };
            return pdList;
        } catch (IntrospectionException ie) { }
        return super.getPropertyDescriptors();
    }

    /**
     * Returns this bean's BeanDescriptor
     * @return BeanDescriptor
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(kBeanClass);
        // Same text as kBeanDisplayName.
        bd.setDisplayName("Text Area");
        return bd;
    }

    /**
     * Return an Image to be used for represent the bean
     * @param iconKind the kind of icon requested
     * @return Image
     */
    public Image getIcon(int iconKind) {
        Image img = null;
        // Only the 16x16 color icon exists. Every other kind returns null, meaning no icon.
        switch (iconKind) {
        case BeanInfo.ICON_COLOR_16x16:
            img = sBeanIcon;
            break;
        default:
            break;
        }
        return img;
    }
}
