/*
 * Describes the LOTextField component to JavaBeans introspection: seven exposed properties, action
 * and text event sets, the "Text Field" display name and a 16x16 color icon. Each descriptor
 * getter builds a fresh array on every call. When BeanUtils raises IntrospectionException, the
 * getter falls back to the SimpleBeanInfo default of null, which tells the Introspector to
 * discover those members itself.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.beans.BeanUtils;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LOTextFieldBeanInfo extends SimpleBeanInfo
{
    // Private constants for creating BeanDescriptor, EventSetDescriptor, PropertyDescriptor, and icon
    private static final Class kBeanClass = LOTextField.class;
    private static final String kBeanDisplayName = "Text Field";
    private static final String kBeanIconPath = "resources/textfieldicon.gif";
    /**
     * Loaded once when the class initializes, so every getIcon call hands back the same Image
     * instance.
     */
    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);

    // Builds PropertyDescriptor[] from named list of individual PropertyDescriptor
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            return new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "editable"),
                BeanUtils.property(kBeanClass, "enabled"),
                BeanUtils.property(kBeanClass, "events"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "text")
            };
        }
        catch (IntrospectionException e)
        {
            // Reached if any one of the seven lookups fails, so a partial property list is never
            // returned.
            return super.getPropertyDescriptors();
        }
    }

    // Builds EventSetDescriptor[] from list of common SPI event set descriptors
    public EventSetDescriptor[] getEventSetDescriptors()
    {
        try
        {
            return new EventSetDescriptor[] {
                BeanUtils.actionEvt  (kBeanClass),
                BeanUtils.textEvt    (kBeanClass)
            };
        }
        catch (IntrospectionException e)
        {
            return super.getEventSetDescriptors();
        }
    }

    // Builds the BeanDescriptor for the bean
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(kBeanClass);
        bd.setDisplayName(kBeanDisplayName);
        return bd;
    }

    // Gets the icon for the bean
    public Image getIcon(int iconKind)
    {
        Image im = null;
        // Only the 16x16 color kind has an image; the mono and 32x32 kinds fall through and yield
        // null.
        switch (iconKind)
        {
            case BeanInfo.ICON_COLOR_16x16:
                im = sBeanIcon;
                break;
        }
        return im;
    }
}
