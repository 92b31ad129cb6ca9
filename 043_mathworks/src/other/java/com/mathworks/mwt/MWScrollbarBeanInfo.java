/*
 * Supplies JavaBeans introspection metadata for MWScrollbar: a fixed list of eight property
 * descriptors (some with short descriptions), a bean descriptor with a display name, and a 16x16
 * color icon. Every descriptor is built against the same bean class constant.
 */
package com.mathworks.mwt;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MWScrollbarBeanInfo extends SimpleBeanInfo
{
    // Constants
    private final static Class kBeanClass  = com.mathworks.mwt.MWScrollbar.class;
	/**
	 * Resolved by SimpleBeanInfo.loadImage relative to this class's package; a missing resource
	 * gives a null icon.
	 */
	private final static String kBeanIconPath  = "resources/MWScrollbar.gif";
    private final static String kBeanDisplayName = "scrollbar";

	public PropertyDescriptor[] getPropertyDescriptors()
	{
        try
        {
            return new PropertyDescriptor[] {
                                                property("blockIncrement", "page up/down increment"),
                                                property("bounds"),
                                                property("maximum", "maximum value"),
                                                property("minimum", "minimum value"),
                                                property("name"),
                                                property("unitIncrement", "step up/down increment"),
                                                property("value"),
                                                property("visibleAmount", "relative thumb size")
                                            };
        }
        catch (IntrospectionException e)
        {
            // One failing property discards the whole array; the inherited method returns null,
            // which makes introspection fall back to reflection.
            return super.getPropertyDescriptors();
        }
	}

    private static PropertyDescriptor property(final String pName) throws IntrospectionException
    {
        // The constructor expects get/is and set accessors derived from the capitalized name, and
        // throws IntrospectionException if they are absent.
        return new PropertyDescriptor(pName, kBeanClass);
    }

    private static PropertyDescriptor property(final String pName, final String pDescription) throws IntrospectionException
    {
        final PropertyDescriptor propertyInstance = new PropertyDescriptor(pName, kBeanClass);
        propertyInstance.setShortDescription(pDescription);
        return propertyInstance;
    }

    public BeanDescriptor getBeanDescriptor()
    {
        final BeanDescriptor beanInstance = new BeanDescriptor(kBeanClass);
        beanInstance.setDisplayName(kBeanDisplayName);
        return beanInstance;
    }

    public Image getIcon(int iconType)
    {
        Image img = null;
        
        // Only the 16x16 color kind yields an image; every other icon kind returns null, meaning
        // no icon.
        switch (iconType)
        {
            case BeanInfo.ICON_COLOR_16x16:
                img = loadImage(kBeanIconPath);
                break;
        }
        
        return img;
    }


}
