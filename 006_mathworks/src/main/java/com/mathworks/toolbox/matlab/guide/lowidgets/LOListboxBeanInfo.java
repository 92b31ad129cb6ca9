package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.beans.BeanUtils;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info for LOListbox. The property and event lists are given explicitly, so bean tools see
 * only the names listed here.
 */
public class LOListboxBeanInfo extends SimpleBeanInfo {

    // Constants used in constructing the BeanDescriptor
    private static final Class kBeanClass = LOListbox.class;
    private static final String kBeanDisplayName = "Listbox";
    private static final String kBeanIconPath = "resources/listboxicon.gif";
    /**
     * Loaded once, when the class initializes, and shared by every getIcon call.
     */
    private static Image sBeanIcon =
            BeanUtils.loadIcon(kBeanClass, kBeanIconPath);
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // "labels" and "headers" are array properties. If any one name fails to resolve, the
            // whole list is dropped for the fallback below.
            return new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "events"),
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.arrayProperty(kBeanClass, "labels"),
                BeanUtils.property(kBeanClass, "multiSelection"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "borderStyle"),
                BeanUtils.property(kBeanClass, "headerVisible"),
                BeanUtils.arrayProperty(kBeanClass, "headers"),
                BeanUtils.property(kBeanClass, "editable"),
            };
        } catch (IntrospectionException ex) {
            ex.printStackTrace();
            // SimpleBeanInfo returns null here, which makes the Introspector find properties by
            // reflection on LOListbox instead.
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
                        BeanUtils.actionEvt(kBeanClass),  // Actions
                        BeanUtils.itemEvt(kBeanClass),   // Item Events
                        BeanUtils.valueEvt(kBeanClass)   // Value Events
            };
        } catch( IntrospectionException ex ) {
            // Null from SimpleBeanInfo lets the Introspector find the event sets by reflection.
            return super.getEventSetDescriptors();
        }        
    }
    
    /**
     * A bean descriptor is a class to encapsulate information like 
     * the displayName "Listbox" and other properties for the 
     * Listbox Bean 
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
     * Only the 16x16 color icon exists; every other kind returns null, meaning no icon of that
     * kind.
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
