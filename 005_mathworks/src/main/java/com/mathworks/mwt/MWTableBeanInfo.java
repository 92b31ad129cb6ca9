/*
 * Describes the table class to bean tools: the descriptor gives it the display name "table" and a
 * "lightweight" flag, and only a request for the 16x16 color icon returns an image, loaded from a
 * resource path. The table class is looked up by name once, while the class is being initialized.
 */
package com.mathworks.mwt;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

public class MWTableBeanInfo extends SimpleBeanInfo {
    static Class cachedMWTableClass = null;
    /**
     * The cache field is still null when this initializer runs, so the lookup by name always
     * happens here.
     */
    private static final Class kBeanClass = cachedMWTableClass != null ? cachedMWTableClass : (cachedMWTableClass = classForName("com.mathworks.mwt.MWTable"));

    private static final String kBeanDisplayName = "table";
    private static final String kBeanIconPath = "/com/mathworks/mwt/resources/MWTable.gif";

    public MWTableBeanInfo() {
        super();
    }

    public BeanDescriptor getBeanDescriptor() {

        BeanDescriptor beanDescriptor = new BeanDescriptor(kBeanClass);
        beanDescriptor.setDisplayName(kBeanDisplayName);
        beanDescriptor.setValue("lightweight", new Boolean(true));
        return beanDescriptor;
    }

    public Image getIcon(int type) {

        Image image = null;
        // Every other icon kind, such as 32x32 or monochrome, falls through and returns null.
        switch (type) {
          case BeanInfo.ICON_COLOR_16x16:
            image = loadImage(kBeanIconPath);
            break;
          default:
            break;
        }
        return image;
    }
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // The checked exception becomes an Error, so a missing class can surface from the
            // static initializer that calls this method.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
