/*
 * Describes the card panel component to the JavaBeans Introspector: the properties a property
 * sheet shows, the display name and a 16x16 color icon. The descriptors are built fresh on each
 * call, while the icon is loaded once when the class initializes.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LOCardPanelBeanInfo extends SimpleBeanInfo {
    private static final Class kBeanClass = LOCardPanel.class;
    private static final String kBeanDisplayName = "Card Panel";
    private static final String kBeanIconPath = "resources/cardpanelicon.gif";
    
    /**
     * Loaded once at class initialization and shared by every instance; getIcon only hands back
     * this reference.
     */
    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);
    
    /**
     * Label and number pairs offered as the style property's choices, numbered 0 to 5 in the
     * listed order.
     */
    private static final EnumPair kStyleTags[] = {
        new EnumPair("Etched", 0),
        new EnumPair("Embossed", 1),
        new EnumPair("Raised", 2),
        new EnumPair("Recessed", 3),
        new EnumPair("Simple", 4),
        new EnumPair("None", 5),
	};
    
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try {
            // panelCount and value pass their accessor names explicitly because the panel's
            // methods, such as getSubpanelCount, are not named after these properties.
            return new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "panelCount", "getSubpanelCount", "setSubpanelCount"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "style", kStyleTags),
                BeanUtils.property(kBeanClass, "value", "getSubpanelIndex", "setSubpanelIndex"),
            };
        } catch (IntrospectionException ix) {
            // SimpleBeanInfo returns null here, which makes the Introspector fall back to plain
            // reflection on the class.
            return super.getPropertyDescriptors();
        }
    }
    
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor d = new BeanDescriptor(kBeanClass);
        d.setDisplayName(kBeanDisplayName);
        return d;
    }
    
    public Image getIcon(int size) {
        Image icon = null;
        
        // Only the 16x16 color size has an icon; any other size yields null.
        switch (size) {
        case BeanInfo.ICON_COLOR_16x16:
            icon = sBeanIcon;
            break;
        }
        
        return icon;
    }
}
