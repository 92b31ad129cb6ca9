package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.beans.BeanUtils;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info for LOTabLayer. Only "label" is exposed, so edits go through setLabel and also rename
 * the owner's tab.
 */
public class LOTabLayerBeanInfo extends SimpleBeanInfo {

    // Constants used in constructing the BeanDescriptor
    private static final Class kBeanClass = LOTabLayer.class;
    private static final String kBeanDisplayName = "Panel";
    private static final String kBeanIconPath = "resources/subpanelicon.gif";
    /**
     * Loaded once, when the class initializes.
     */
    private static Image sBeanIcon =
            BeanUtils.loadIcon(kBeanClass, kBeanIconPath);

    /**
     * Expose the panel's label property
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "label"),
            };
        } catch (IntrospectionException ex) {
            // SimpleBeanInfo returns null here, so the Introspector falls back to reflection.
            return super.getPropertyDescriptors();
        }
    }

    /**
     * A bean descriptor is a class to encapsulate information like 
     * the displayName "Panel" and other properties for the 
     * Panel Bean 
     *
     * @return The BeanDescriptor used for the bean 
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = 
            new BeanDescriptor(kBeanClass);    
        bd.setDisplayName(kBeanDisplayName);
        return bd;
    }

    /**
     * Only the 16x16 color icon is provided; other kinds return null.
     */
    public java.awt.Image getIcon(int iconKind) {
        Image anImage = null;
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
                // Return the 16x16 icon.
                anImage = sBeanIcon;
                break;
            case BeanInfo.ICON_MONO_16x16:
                break;
            case BeanInfo.ICON_COLOR_32x32:
                break;
            case BeanInfo.ICON_MONO_32x32:
                break;
            default:
        }
        return anImage;
    }
}
