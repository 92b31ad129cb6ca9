package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.beans.BeanUtils;
import com.mathworks.mwt.MWScrollbarBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Bean info for LOScrollbar. It replaces the inherited property and event lists with the ones
 * below.
 */
public class LOScrollbarBeanInfo extends MWScrollbarBeanInfo {

    // Constants used in constructing the BeanDescriptor
    private static final Class kBeanClass = LOScrollbar.class;
    private static final String kBeanDisplayName = "Scrollbar";
    /**
     * Unlike the other LO bean infos, this path starts with a slash and points into the mwt
     * resources rather than a resources folder.
     */
    private static final String kBeanIconPath = "/com/mathworks/mwt/resources/MWScrollbar.gif";
    private static Image sBeanIcon =
            BeanUtils.loadIcon(kBeanClass, kBeanIconPath);

    /**
     * Get the property descriptors for this Bean.
     * @return An array of property descriptors
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // "events" is the only name here that the scrollbar class adds. The tip strings are
            // shown by bean tools next to their properties.
            return new PropertyDescriptor[] {
                BeanUtils.propertyTip(kBeanClass, "blockIncrement", "page up/down increment"),
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.propertyTip(kBeanClass, "maximum", "maximum value"),
                BeanUtils.propertyTip(kBeanClass, "minimum", "minimum value"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.propertyTip(kBeanClass, "unitIncrement", "step up/down increment"),
                BeanUtils.property(kBeanClass, "value"),
                BeanUtils.propertyTip(kBeanClass, "visibleAmount", "relative thumb size"),
                
                BeanUtils.property(kBeanClass, "events"),
            };
        } catch (IntrospectionException ex) {
            // If any name above fails to resolve, the MWScrollbarBeanInfo list is used instead.
            return super.getPropertyDescriptors();
        }
    }

    /**
     * Describe the EventSets for this Bean.
     * @return Array of EventSetDescriptors describing the kinds of 
     * events fired by this Bean.
     */
    public EventSetDescriptor[] getEventSetDescriptors() {
        try {
            // We defer to BeanUtils for creation of these
            // EventSetDescriptors. These methods are "canned" EventSets.
            return new EventSetDescriptor[] {
                        BeanUtils.adjustmentEvt(kBeanClass) // Adjustment Events
            };
        } catch( IntrospectionException ex ) {
            // Falls back to the inherited event sets if the adjustment set can't be built.
            return super.getEventSetDescriptors();
        }        
    }
    
    /**
     * A bean descriptor is a class to encapsulate information like 
     * the displayName "Scrollbar" and other properties for the 
     * Scrollbar Bean using the BeanDescriptor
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
