/*
 * Describes IntrospectableFont to the JavaBeans Introspector through a bean descriptor, an icon,
 * four described properties and an empty method list. Each property descriptor comes from the
 * helper below, and the name property is given FontNameEditor. If any descriptor cannot be built,
 * the default introspection answer is used instead.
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
* BeanInfo for IntrospectableFont objects.
*/
public class IntrospectableFontBeanInfo extends SimpleBeanInfo {

    private static PropertyDescriptor property(String name, String desc)
    throws IntrospectionException
    {
        // The descriptor finds accessors by the capitalised name, so "size" needs getSize and
        // setSize; a missing one throws IntrospectionException.
        PropertyDescriptor descriptor = new PropertyDescriptor(name, IntrospectableFont.class);
        descriptor.setShortDescription(desc);
        return descriptor;
    }

    private static MethodDescriptor method(String name, String desc)
    throws NoSuchMethodException, SecurityException
    {
        // Only a public method with this name and no parameters matches; otherwise getMethod
        // throws NoSuchMethodException.
        Method m = IntrospectableFont.class.getMethod(name);
        MethodDescriptor descriptor = new MethodDescriptor(m);
        descriptor.setShortDescription(desc);
        return descriptor;
    }

    public Image getIcon(int iconKind) {
        // The path resolves relative to this class's package, and every iconKind gets the same
        // image.
        return loadImage("resources/FontIcon.gif");
    }

    public BeanDescriptor getBeanDescriptor() {
        return new BeanDescriptor(IntrospectableFont.class);
    }
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor[] props = new PropertyDescriptor[] {
                property("name", "The name of the font"),
                property("bold", "Whether the font is bold"),
                property("italic", "Whether the font is italic"),
                property("size", "The size of the font")
            };
            // Index 0 is "name", so its values are offered from the installed font families.
            props[0].setPropertyEditorClass(FontNameEditor.class);
            return props;
        } catch (IntrospectionException e) {
            // SimpleBeanInfo answers null here, which makes the Introspector find properties by
            // reflection.
            return super.getPropertyDescriptors();
        }
    }

    public int getDefaultPropertyIndex() {
        // Index 0 makes "name" the default property.
        return 0;
    }
    
    public MethodDescriptor[] getMethodDescriptors() {
        try {
            return new MethodDescriptor[0];
        } catch (Exception e) {
            return super.getMethodDescriptors();
        }
    }
    
}
