/*
 * Describes IntrospectableRect to the JavaBeans Introspector through a bean descriptor, four
 * described properties (x, y, width, height) and no icon or methods. Each descriptor is built by a
 * helper, and the whole array falls back to default introspection if any one fails.
 */
package com.mathworks.beans.editors;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

//========================================================================================
/**
* BeanInfo for IntrospectableRect objects.
*/
public class IntrospectableRectBeanInfo extends SimpleBeanInfo {

    private static PropertyDescriptor property(String name, String desc)
    throws IntrospectionException
    {
        // Accessors are found from the capitalised name, so "width" needs getWidth and setWidth on
        // IntrospectableRect, or IntrospectionException is thrown.
        PropertyDescriptor descriptor = new PropertyDescriptor(name, IntrospectableRect.class);
        descriptor.setShortDescription(desc);
        return descriptor;
    }

    private static MethodDescriptor method(String name, String desc)
    throws NoSuchMethodException, SecurityException
    {
        // Matches only a public method with this name and no parameters, else
        // NoSuchMethodException.
        Method m = IntrospectableRect.class.getMethod(name);
        MethodDescriptor descriptor = new MethodDescriptor(m);
        descriptor.setShortDescription(desc);
        return descriptor;
    }

    public Image getIcon(int iconKind) {
        // A null image means no icon is offered for any kind.
        return null;
    }

    public BeanDescriptor getBeanDescriptor() {
        return new BeanDescriptor(IntrospectableRect.class);
    }
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {
                property("x", "The left edge of the rectangle"),
                property("y", "The top edge of the rectangle"),
                property("width", "The width of the rectangle"),
                property("height", "The height of the rectangle"),
            };
        } catch (IntrospectionException e) {
            // The null that SimpleBeanInfo returns makes the Introspector fall back to reflection.
            return super.getPropertyDescriptors();
        }
    }

    public int getDefaultPropertyIndex() {
        // Index 0 makes "x" the default property.
        return 0;
    }
    
    public MethodDescriptor[] getMethodDescriptors() {
        try {
            // An empty array exposes no methods to tools.
            return new MethodDescriptor[0];
        } catch (Exception e) {
            return super.getMethodDescriptors();
        }
    }
    
}
