/*
 * Describes EditablePoint to JavaBeans introspection. It gives no icon and two properties, x and
 * y, bound to named getter and setter methods, with x as the default.
 */
package com.mathworks.beans.editors;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Test class to demonstrate association of a PropertyEditor with a
 * type within a BeanInfo class.
 *
 */
public class EditablePointBeanInfo extends SimpleBeanInfo {

    public Image getIcon(int iconKind) {
        return null;
    }

    public BeanDescriptor getBeanDescriptor(){
        return new BeanDescriptor(EditablePoint.class);
    }

    public PropertyDescriptor[] getPropertyDescriptors(){
        try {
            // Each PropertyDescriptor looks up its named methods on EditablePoint and throws
            // IntrospectionException if they are missing.
            PropertyDescriptor[] pDesc = {
                new PropertyDescriptor("x",EditablePoint.class,"getXCoordinate","setXCoordinate"),
                new PropertyDescriptor("y",EditablePoint.class,"getYCoordinate","setYCoordinate")
            };

            pDesc[0].setShortDescription("X Coordinate");
            pDesc[1].setShortDescription("Y Coordinate");

            return pDesc;
        } catch (IntrospectionException e) {
            e.printStackTrace();
            // SimpleBeanInfo returns null here, so introspection falls back to reflection on the
            // class.
            return super.getPropertyDescriptors();
        }
    }

    public int getDefaultPropertyIndex(){
        // Index 0 selects the x descriptor.
        return 0;
    }
}
