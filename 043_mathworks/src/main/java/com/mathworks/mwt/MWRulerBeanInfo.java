/*
 * Describes MWRuler to JavaBeans tools: its editable properties, with orientation offered as a
 * choice between Horizontal and Vertical, its display name, and a 16x16 colour icon. The icon is
 * loaded once when the class initialises and is shared by every call to getIcon.
 */
package com.mathworks.mwt;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MWRulerBeanInfo extends SimpleBeanInfo {

    // Bean descriptor information...
    private static final Class kBeanClass = MWRuler.class;
    private static final String kBeanDisplayName = "Ruler";

    // Icon resource filenames...
    private static final String kBeanIconPath = "resources/MWRuler.gif";
    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);

    // Property Tags for Per-Bean Propertys...
    private static final EnumPair[] kOrientationTags = new EnumPair[] {
        new EnumPair("Horizontal",MWRuler.HORIZONTAL), // default value
        new EnumPair("Vertical",MWRuler.VERTICAL),
    };

    // Returns a list of properties
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // If an IntrospectionException is thrown while building any descriptor, it is swallowed
        // and the inherited SimpleBeanInfo result is returned instead, which is null and leaves
        // the properties to default introspection.
        try {
            return new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "orientation", kOrientationTags),
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "minorInterval"),
                BeanUtils.property(kBeanClass, "majorInterval"),
                BeanUtils.property(kBeanClass, "labelInterval"),
                BeanUtils.property(kBeanClass, "labelStart"),
                BeanUtils.property(kBeanClass, "labelUnit"),
                BeanUtils.property(kBeanClass, "margin"),
                BeanUtils.property(kBeanClass, "length"),
            };
        } catch (IntrospectionException ex) {
        }
        return super.getPropertyDescriptors();
    }

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor beanDescriptor = new BeanDescriptor(kBeanClass);

        beanDescriptor.setDisplayName(kBeanDisplayName);

        return beanDescriptor;
    }

    public Image getIcon(int iconKind)
    {
        Image icon = null;

        // Only the 16x16 colour kind returns the loaded image; every other kind gets null.
        switch (iconKind)
        {
        case BeanInfo.ICON_COLOR_16x16:
            // 16x16 color icon
            icon = sBeanIcon;
            break;
        }
        return icon;
    }
}
