/*
 * Describes MWTable to JavaBeans introspection. It builds a descriptor with a display name and a
 * "lightweight" value of true. It supplies a 16x16 color icon loaded from a classpath resource
 * path.
 */
package com.mathworks.mwt;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo class for MWTable beans
 */
public class MWTableBeanInfo extends SimpleBeanInfo {

    private static final Class kBeanClass = MWTable.class;
    private static final String kBeanDisplayName = "table";
    private static final String kBeanIconPath =
	"/com/mathworks/mwt/resources/MWTable.gif";

    public MWTableBeanInfo() {
        super();
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(kBeanClass);

        bd.setDisplayName(kBeanDisplayName);
        bd.setValue("lightweight", new Boolean(true));

        return bd;
    }

    public java.awt.Image getIcon(int iconKind) {
        Image icon = null;
        // Only ICON_COLOR_16x16 loads an image; every other icon kind returns null.
        switch (iconKind) {
        case BeanInfo.ICON_COLOR_16x16:
            icon = loadImage(kBeanIconPath);
            break;
        default:
            break;
        }

        return icon;
    }
}
