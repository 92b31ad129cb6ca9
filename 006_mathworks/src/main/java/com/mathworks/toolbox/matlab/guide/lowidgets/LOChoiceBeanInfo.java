/*
 * Describes the popup menu control, LOChoice, to the JavaBeans Introspector: its properties, one
 * event set, a display name and a 16x16 color icon.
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

/* Tell the bean box about the "Lightweight Open" choice (popup menu) widget. */
public class LOChoiceBeanInfo extends SimpleBeanInfo {
    private static final Class kBeanClass = LOChoice.class;
    private static final String kBeanDisplayName = "Popup Menu";
    private static final String kBeanIconPath = "resources/popupmenuicon.gif";
    
    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // labels is declared as an array property because LOChoice exposes it as String[]
            // through getLabels and setLabels; selectedIndex writes through
            // LOChoice.setSelectedIndex, which calls select.
            return new PropertyDescriptor[] {
            BeanUtils.property(kBeanClass, "bounds"),
            BeanUtils.property(kBeanClass, "enabled"),
            BeanUtils.property(kBeanClass, "events"),
            BeanUtils.property(kBeanClass, "font"),
            BeanUtils.arrayProperty(kBeanClass, "labels"),
            BeanUtils.property(kBeanClass, "name"),
            BeanUtils.property(kBeanClass, "selectedIndex"),
        };
        } catch (IntrospectionException ix) {
            // On failure the inherited null result lets the Introspector use reflection instead.
            return super.getPropertyDescriptors();
        }
    }
    
    public EventSetDescriptor[] getEventSetDescriptors() {
        try {
            // This single descriptor is also what LOEvents finds when it introspects LOChoice, so
            // only callbacks with a matching listener type get attached or offered as properties.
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
