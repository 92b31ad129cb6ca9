package com.mathworks.toolbox.instrument;

import java.beans.BeanDescriptor;

/**
 * Bean info for GpibICS. It overrides only the descriptor, and its display name "GPIB" is the same
 * one every other GPIB adaptor bean uses.
 */
public class GpibICSBeanInfo extends GpibDllBeanInfo
{

 	/** 
	 * The class of the bean described by this object.
	 */
    private static final Class BEAN_CLASS = GpibICS.class;

 	 /** 
	 * The bean class's display name.
	 */
    private static final String BEAN_DISPLAY_NAME = "GPIB";

 	/** 
	 * Construct a BeanDescriptor for the bean described by this object.
     *
     * @return A descriptor for this bean's interface.
	 */
    public BeanDescriptor getBeanDescriptor()
    {
		BeanDescriptor bd = new BeanDescriptor(BEAN_CLASS);
        bd.setDisplayName(BEAN_DISPLAY_NAME);
        return bd;
    }
}
