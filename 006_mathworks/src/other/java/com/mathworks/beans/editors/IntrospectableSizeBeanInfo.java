/*
 * Describes IntrospectableSize to the JavaBeans Introspector through a bean descriptor and two
 * described properties, width and height, with no icon and no methods. A helper builds each
 * descriptor, and a failure in either reverts to default introspection.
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
* BeanInfo for IntrospectableSize objects.
*/
public class IntrospectableSizeBeanInfo extends SimpleBeanInfo {

    private static PropertyDescriptor property(String name, String desc)
    throws IntrospectionException
    {
        // The capitalised name selects the accessors, so "height" requires getHeight and setHeight
        // or IntrospectionException is thrown.
        PropertyDescriptor descriptor = new PropertyDescriptor(name, IntrospectableSize.class);
        descriptor.setShortDescription(desc);
        return descriptor;
    }

    private static MethodDescriptor method(String name, String desc)
    throws NoSuchMethodException, SecurityException
    {
        // Only a public no-argument method of this name is found; otherwise NoSuchMethodException.
        Method m = IntrospectableSize.class.getMethod(name);
        MethodDescriptor descriptor = new MethodDescriptor(m);
        descriptor.setShortDescription(desc);
        return descriptor;
    }

    public Image getIcon(int iconKind) {
        return null;
    }

    public BeanDescriptor getBeanDescriptor() {
        return new BeanDescriptor(IntrospectableSize.class);
    }
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {
                property("width", "The width of the area"),
                property("height", "The height of the area"),
            };
        } catch (IntrospectionException e) {
            // SimpleBeanInfo gives null here, so the Introspector uses reflection instead.
            return super.getPropertyDescriptors();
        }
    }

    public int getDefaultPropertyIndex() {
        // Index 0 makes "width" the default property.
        return 0;
    }
    
    public MethodDescriptor[] getMethodDescriptors() {
        try {
            // An empty array hides all methods from tools.
            return new MethodDescriptor[0];
        } catch (Exception e) {
            return super.getMethodDescriptors();
        }
    }
    
}
