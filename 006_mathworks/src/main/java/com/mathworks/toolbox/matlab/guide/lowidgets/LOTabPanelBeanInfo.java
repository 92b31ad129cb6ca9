/*
 * Bean info for LOTabPanel that names it "Tab Panel", supplies a 16x16 color icon and lists seven
 * properties, with four named choices for orientation.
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

public class LOTabPanelBeanInfo extends SimpleBeanInfo {

    // Constants used in constructing the BeanDescriptor
    private static final Class kBeanClass = LOTabPanel.class;
    private static final String kBeanDisplayName = "Tab Panel";
    private static final String kBeanIconPath = "resources/tabpanelicon.gif";
    /**
     * Loaded once when the class is initialised and shared by every instance.
     */
    private static Image sBeanIcon =
            BeanUtils.loadIcon(kBeanClass, kBeanIconPath);

    /**
     * Choices for the tab panel's orientation property
     */
    private static final EnumPair[] kOrientationTags = new EnumPair[] {
        new EnumPair("Top",    1),
        new EnumPair("Left",   2),
        new EnumPair("Bottom", 3),
        new EnumPair("Right",  4)
    };

    /**
     * panelCount is given getPanelCount with a null write method. value is tied to
     * getSelectedIndex and selectPanel, so setting value goes through LOTabPanel.selectPanel and
     * can fire its subpanel event.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.arrayProperty(kBeanClass, "labels"),
                BeanUtils.property(kBeanClass, "orientation", kOrientationTags),
                BeanUtils.property(kBeanClass, "panelCount", "getPanelCount", null),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "value", "getSelectedIndex", "selectPanel"),
            };
        } catch (IntrospectionException ex) {
            // SimpleBeanInfo returns null here, which leaves the Introspector to find properties
            // by reflection.
            return super.getPropertyDescriptors();
        }
    }

    /**
     * A bean descriptor is a class to encapsulate information like
     * the displayName and other properties for the TabPanel Bean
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
     * Only the 16x16 color kind gets an image; every other kind returns null.
     */
    public java.awt.Image getIcon(int iconKind) {
        Image anImage = null;
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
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
