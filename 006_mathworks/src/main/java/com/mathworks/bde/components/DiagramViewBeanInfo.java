/*
 * Exposes eight DiagramView properties to JavaBeans introspection; each descriptor resolves its
 * is/get/set accessors on DiagramView by name, and any failed lookup drops the whole array.
 */
package com.mathworks.bde.components;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info for DiagramView.
 */
public class DiagramViewBeanInfo extends SimpleBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors() {

        try {
            Class c = DiagramView.class;
            return new PropertyDescriptor[]{
                    new PropertyDescriptor("Background", c),
                    new PropertyDescriptor("Diagram", c),
                    new PropertyDescriptor("MinorGridColor", c),
                    new PropertyDescriptor("ImageString", c),
                    new PropertyDescriptor("UseImage", c),
                    new PropertyDescriptor("ShowGrid", c),
                    new PropertyDescriptor("XGrid", c),
                    new PropertyDescriptor("YGrid", c)
            };
        } catch (IntrospectionException e){
          e.printStackTrace();
        }

        // SimpleBeanInfo returns null here, so the Introspector falls back to finding every
        // DiagramView property by reflection.
        return super.getPropertyDescriptors();
    }
}
