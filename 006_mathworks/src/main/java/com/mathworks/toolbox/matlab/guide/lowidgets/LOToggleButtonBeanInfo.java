/*
 * Publishes LOToggleButton's bean metadata for introspection: seven properties, one item event
 * set, the "Toggle Button" display name and a 16x16 color icon. The textAlignment property is
 * built with a table of named choices, while the other properties get plain descriptors from
 * BeanUtils. A failed lookup makes a getter return the SimpleBeanInfo default of null, leaving
 * discovery to the Introspector.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * This class provides custom BeanInfo for the LOToggleButton bean
 * type.
 */
public class LOToggleButtonBeanInfo extends SimpleBeanInfo
{
    // Private constants for creating BeanDescriptor, EventSetDescriptor, PropertyDescriptor, and icon
    private static final Class kBeanClass = LOToggleButton.class;
    private static final String kBeanDisplayName = "Toggle Button";
    private static final String kBeanIconPath = "resources/togglebuttonicon.gif";
    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);
    /**
     * Pairs a display name with the integer stored in textAlignment; the listed order (Left,
     * Center, Right) differs from the numeric order, so Center is 0 and Left is 1.
     */
    private static final EnumPair[] kTextAlignTags = new EnumPair[] {
        new EnumPair("Left",    1),
        new EnumPair("Center",  0),
        new EnumPair("Right",   2)
    };

    // Builds PropertyDescriptor[] from named list of individual PropertyDescriptor
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            return new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.property(kBeanClass, "label"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "textAlignment", kTextAlignTags),
                BeanUtils.property(kBeanClass, "state"),
                BeanUtils.property(kBeanClass, "events")
            };
        }
        catch (IntrospectionException e)
        {
            // A single IntrospectionException discards the whole list rather than returning the
            // properties that did resolve.
            return super.getPropertyDescriptors();
        }
    }

    // Builds EventSetDescriptor[] from list of common SPI event set descriptors
    public EventSetDescriptor[] getEventSetDescriptors()
    {
        try
        {
            // Only item events are listed, unlike the text field's action and text events.
            return new EventSetDescriptor[] {
                BeanUtils.itemEvt    (kBeanClass)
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
        switch (iconKind)
        {
            // Other icon kinds leave im null, so a request for a mono or 32x32 icon gets nothing.
            case BeanInfo.ICON_COLOR_16x16:
                im = sBeanIcon;
                break;
        }
        return im;
    }
}
