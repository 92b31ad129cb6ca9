/*
 * Describes MWCombobox to JavaBeans tools. It gives the bean a display name, an icon loaded once
 * at class initialization, and six properties built through BeanUtils. One of them is a "labels"
 * array property backed by getItems and setItems.
 */
package com.mathworks.mwt;

import com.mathworks.beans.BeanUtils;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean information class for <code>MWCombobox</code>.
 *
 * @see MWCombobox
 */
public class MWComboboxBeanInfo extends SimpleBeanInfo {
    
    private static final Class kBeanClass = MWCombobox.class;
    
    private static final String kBeanDisplayName = "Combobox";
    
    private static final String kBeanIconPath = "resources/MWCombobox.gif";
    /**
     * Loaded once when the class initializes and shared by every instance.
     */
    private static Image sBeanIcon =
        BeanUtils.loadIcon(kBeanClass, kBeanIconPath);
    
    public MWComboboxBeanInfo() {
        super();
    }
    
    // @see <code>java.beans.SimpleBeanInfo</code>
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // If any descriptor fails introspection, the inherited SimpleBeanInfo result is
            // returned instead, which lets the introspector fall back to its default analysis.
            PropertyDescriptor[] props = {
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.arrayProperty(kBeanClass, "labels", "getItems", "setItems"),
                BeanUtils.property(kBeanClass, "text"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "textEditable")
            };
            return props;
        } catch (IntrospectionException ex) {
            //try to handle any errors gracefully
            return super.getPropertyDescriptors();
        }
    }
    
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(kBeanClass);
        bd.setDisplayName(kBeanDisplayName);
        return bd;
    }
    
    /**
     * Only the 16x16 color icon kind is provided; every other kind gets null.
     */
    public Image getIcon(int type) {
        Image image = null;
        switch (type) {
            case BeanInfo.ICON_COLOR_16x16:
                image = sBeanIcon;
                break;
            default:
                image = null;
        }
        return image;
    }
}
