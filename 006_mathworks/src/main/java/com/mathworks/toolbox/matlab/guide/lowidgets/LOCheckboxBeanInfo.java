/*
 * Tells the JavaBeans Introspector how to present LOCheckbox: the properties shown, one event set,
 * a display name and a 16x16 color icon. The event set list matters beyond the property sheet,
 * because LOEvents reads it to decide which callbacks it can attach to a checkbox.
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

public class LOCheckboxBeanInfo extends SimpleBeanInfo {
    private static final Class kBeanClass = LOCheckbox.class;
    private static final String kBeanDisplayName = "Checkbox";
    /**
     * Starts at the root instead of with resources/ like the icon paths of the other bean infos.
     */
    private static final String kBeanIconPath = "/com/mathworks/mwt/resources/MWCheckbox.gif";
    
    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // events goes through LOCheckbox.getEvents and setEvents, so assigning it detaches the
            // old LOEvents callbacks and attaches the new ones.
            return new PropertyDescriptor[] {
            BeanUtils.property(kBeanClass, "background"),
            BeanUtils.property(kBeanClass, "bounds"),
            BeanUtils.property(kBeanClass, "events"),
            BeanUtils.property(kBeanClass, "font"),
            BeanUtils.property(kBeanClass, "label"),
            BeanUtils.property(kBeanClass, "name"),
            BeanUtils.property(kBeanClass, "opaque"),
            BeanUtils.property(kBeanClass, "state"),
        };
        } catch (IntrospectionException ix) {
            // On failure the inherited null result lets the Introspector use reflection instead.
            return super.getPropertyDescriptors();
        }
    }
    
    public EventSetDescriptor[] getEventSetDescriptors() {
        try {
            // Only this one descriptor is declared, so LOEvents can wire, and list as properties,
            // only callbacks whose listener type matches it.
            return new EventSetDescriptor[] {
                BeanUtils.itemEvt(kBeanClass),
            };
        } catch (IntrospectionException ix) {
            return super.getEventSetDescriptors();
        }
    }
    
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor d = new BeanDescriptor(kBeanClass);
        d.setDisplayName(kBeanDisplayName);
        return d;
    }
    
    public Image getIcon(int size) {
        Image icon = null;
        
        // Any size other than 16x16 color returns null.
        switch (size) {
        case BeanInfo.ICON_COLOR_16x16:
            icon = sBeanIcon;
            break;
        }
        
        return icon;
    }
}
