/*
 * Tells the JavaBeans introspector which fourteen Block properties to describe, from Bounds
 * through Component; others, such as Orientation, are left out.
 */
package com.mathworks.bde.elements.blocks;

/**
 * Describes the persistent properties of a Block.
 */
public class BlockBeanInfo extends java.beans.SimpleBeanInfo{

    public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
	try {
            Class blockClass = com.mathworks.bde.elements.blocks.Block.class;
	    // Each name is looked up on Block by bean rules, for example "Bounds" needs getBounds and
	    // setBounds, and "Visible" may use isVisible.
	    return new java.beans.PropertyDescriptor[]{new java.beans.PropertyDescriptor("Bounds",blockClass), 
	                                               new java.beans.PropertyDescriptor("Name",blockClass), 
	                                               new java.beans.PropertyDescriptor("Font",blockClass),
	                                               new java.beans.PropertyDescriptor("Identifier",blockClass),
	                                               new java.beans.PropertyDescriptor("Pinned",blockClass),
	                                               new java.beans.PropertyDescriptor("Shape",blockClass),
	                                               new java.beans.PropertyDescriptor("Visible",blockClass),
	                                               new java.beans.PropertyDescriptor("Foreground", blockClass),
	                                               new java.beans.PropertyDescriptor("Background", blockClass),
	                                               new java.beans.PropertyDescriptor("TextColor", blockClass),
	                                               new java.beans.PropertyDescriptor("TextPosition", blockClass),
	                                               new java.beans.PropertyDescriptor("ImageString", blockClass),
	                                               new java.beans.PropertyDescriptor("UseIcon", blockClass),
	                                               new java.beans.PropertyDescriptor("Component", blockClass),
	                                               };
	} catch (java.beans.IntrospectionException e) {
	    // If any accessor is missing, the whole list is dropped and SimpleBeanInfo's default is
	    // returned, which is null.
	    e.printStackTrace();
	    return super.getPropertyDescriptors();
	}
}
}
