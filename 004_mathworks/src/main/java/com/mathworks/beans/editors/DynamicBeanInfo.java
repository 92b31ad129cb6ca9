package com.mathworks.beans.editors;

import java.beans.PropertyDescriptor;

/** ******************************************************************************
 * The purpose of this interface is to allow for possible building of 
 * PropertyDescriptors based on the state of a bean.
 */
public interface DynamicBeanInfo
{
	/**
	 * Return dynamically produced propertyDescriptors.
	 */
	public PropertyDescriptor[] getDynamicPropertyDescriptors();
}
