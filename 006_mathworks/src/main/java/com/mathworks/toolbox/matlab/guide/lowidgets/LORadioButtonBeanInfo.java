package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.beans.BeanUtils;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;

/**
 * Properties and event sets come from LOCheckboxBeanInfo. Only the display name and icon are
 * overridden, so tools list the bean as "Radio Button".
 */
public class LORadioButtonBeanInfo extends LOCheckboxBeanInfo {

    // Constants used in constructing the BeanDescriptor
    private static final Class kBeanClass = LORadioButton.class;
    private static final String kBeanDisplayName = "Radio Button";
    private static final String kBeanIconPath = "resources/radiobuttonicon.gif";
    private static Image sBeanIcon =
            BeanUtils.loadIcon(kBeanClass, kBeanIconPath);

    /**
     * A bean descriptor is a class to encapsulate information like 
     * the displayName "Radio Button" and other properties for the 
     * Radio Button Bean 
     *
     * @return The BeanDescriptor used for the bean 
     */
    public BeanDescriptor getBeanDescriptor() {
        // Describes LORadioButton, not LOCheckbox, because kBeanClass here is this file's own
        // constant.
        BeanDescriptor bd = 
            new BeanDescriptor(kBeanClass);    
        bd.setDisplayName(kBeanDisplayName);
        return bd;
    }

    /**
     * Only the 16x16 color icon is provided; any other kind returns null.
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
