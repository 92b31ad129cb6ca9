/*
 * Describes the MWScrollbar bean to builder tools: a display name, a 16x16 color icon and eight
 * named properties, five of them with short descriptions. The bean class is resolved by name once,
 * when this class initializes, and every descriptor is built against it.
 */
package com.mathworks.mwt;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MWScrollbarBeanInfo extends SimpleBeanInfo {

    static Class beanClassCache;
    /**
     * beanClassCache is still null when this initializer runs, so the class is always looked up
     * here; if it cannot be found, initialization fails with NoClassDefFoundError.
     */
    private static final Class kBeanClass
	= ((beanClassCache == null)
	   ? (beanClassCache = classForName("com.mathworks.mwt.MWScrollbar"))
	   : beanClassCache);
    private static final String kBeanDisplayName= "scrollbar";
    private static final String kBeanIconPath   = "resources/MWScrollbar.gif";

    public PropertyDescriptor[] getPropertyDescriptors () {
	try {
	    return new PropertyDescriptor[]{ property("blockIncrement" , "page up/down increment"),
						 property("bounds"),
						 property("maximum",     "maximum value"),
						 property("minimum",     "minimum value"),
						 property("name"),
						 property("unitIncrement", "step up/down increment"),
						 property("value"),
						 property("visibleAmount", "relative thumb size")
						 };
	} catch (IntrospectionException e) {
	    // If any one property lacks matching accessors on the bean class, the whole array is
	    // dropped and SimpleBeanInfo's null is returned, which leaves the introspector to analyze
	    // the class itself.
	    return super.getPropertyDescriptors ();
	}
    }
    
    private static PropertyDescriptor property (String propertyName)
	     			throws IntrospectionException {
	return new PropertyDescriptor (propertyName, kBeanClass);
    }
    private static PropertyDescriptor property (String propertyName, String shortDescription)
	    			throws IntrospectionException {
	PropertyDescriptor prop = new PropertyDescriptor (propertyName, kBeanClass);
	prop.setShortDescription(shortDescription);
	return prop;
    }
    public BeanDescriptor getBeanDescriptor () {
	BeanDescriptor bd = new BeanDescriptor (kBeanClass);

	bd.setDisplayName (kBeanDisplayName);

	return bd;
    }
    /**
     * Only ICON_COLOR_16x16 gets an image, loaded relative to this class by
     * SimpleBeanInfo.loadImage; every other icon kind yields null.
     */
    public Image getIcon (int pIconType) {
	Image lImg = null;

	switch (pIconType) {
	case BeanInfo.ICON_COLOR_16x16:
	    lImg = loadImage (kBeanIconPath);
	    break;
	}
	return lImg;
    }
    /**
     * Rethrows as an Error so it can be called from a static field initializer, where checked
     * exceptions are not allowed.
     */
    static Class classForName (String pClassName) {
        try {
            return Class.forName (pClassName);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError (e.getMessage ());
        }
    }
}
