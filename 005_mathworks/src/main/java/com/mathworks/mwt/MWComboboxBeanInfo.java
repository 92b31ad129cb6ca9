package com.mathworks.mwt;

import com.mathworks.beans.BeanUtils;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * PropertyDescriptor class for the MWCombobox bean.
 */
public class MWComboboxBeanInfo extends SimpleBeanInfo {
    
    // Class name of the Component we are describing.
    private static final Class kBeanClass = MWCombobox.class;
    
    // The display name for our bean.
    private static final String kBeanDisplayName = "Combobox";
    
    // The path, relative to the jar root, to the GIF for the bean icon. 
    private static final String kBeanIconPath = "resources/MWCombobox.gif";
    
    // The bean icon.
    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, 
            kBeanIconPath);
   
    /**
    * Returns an array of PropertyDescriptors that describes fully the
    * properties that can be exposed from this bean.
    */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // The "labels" property is read and written through getItems and setItems, as a string
            // array.
            PropertyDescriptor[] properties = new PropertyDescriptor[] { 
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.arrayProperty(kBeanClass, "labels", "getItems", 
                        "setItems"),
                BeanUtils.property(kBeanClass, "text"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "textEditable")
            };
            return properties;
        } catch (IntrospectionException e) {
            // If introspection fails, the inherited descriptors are used instead of this list.
            return super.getPropertyDescriptors();
        }
    }

    /**
    * Returns the BeanDescriptor for the MWCombobox bean. This sets the display
    * name of the component.
    */
    public BeanDescriptor getBeanDescriptor() {
        // A new descriptor is built on every call, with "Combobox" as its display name.
        BeanDescriptor descriptor = new BeanDescriptor(kBeanClass);
        descriptor.setDisplayName(kBeanDisplayName);
        return descriptor;
    }

    /**
    * Returns an Image object that can be used to represent the bean in toolboxes, etc.
    * Only the 16x16 color icon is available.
    * 
    * @param   iconType  one of ICON_COLOR_16x16, ICON_COLOR_32x32, ICON_MONO_16x16, ICON_MONO_32x32
    */
    public Image getIcon(int iconType) {
        Image img = null;

        // Only the 16x16 color icon is provided. Every other icon type returns null.
        switch (iconType) {
            case ICON_COLOR_16x16:
                img = sBeanIcon;
                break;
        }
    
        return img;
    }
    
}
