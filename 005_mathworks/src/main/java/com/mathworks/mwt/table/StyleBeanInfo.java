/*
 * Describes the Style class to the JavaBeans introspector: a bean descriptor with the display name
 * "style" and eleven property descriptors, two of which use an enum editor with named integer
 * tags. The Style class and the editor class are loaded by name on first use and cached in static
 * fields. A failed load comes out of classForName as a NoClassDefFoundError.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class StyleBeanInfo extends SimpleBeanInfo {
    /**
     * styleClass is still null when this static initializer runs, so classForName loads Style here
     * and the result is also stored in styleClass.
     */
    private static final Class  kBeanClass = (StyleBeanInfo.styleClass == null ? (StyleBeanInfo.styleClass = classForName("com.mathworks.mwt.table.Style")) : StyleBeanInfo.styleClass);
    private static final String kBeanDisplayName = "style";
    
    private static final EnumPair[] kHAlignTags = {
        new EnumPair("Left",     0),
        new EnumPair("Center",   1),
        new EnumPair("Right",    2)
    };
    
    private static final EnumPair[] kVAlignTags = {
        new EnumPair("Top",    0),
        new EnumPair("Center", 1),
        new EnumPair("Bottom", 2)
    };
    
    static Class styleClass;
    
    /**
     * If any name lacks matching accessors on Style, the PropertyDescriptor constructor throws
     * IntrospectionException. The whole list is then dropped in favour of SimpleBeanInfo's default
     * of null, which leaves the introspector to reflect on Style itself.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor descriptors[] = {
                property("font"),
                property("foreground"),
                property("background"),
                property("hGridVisible"),
                property("hGridColor"),
                property("vGridVisible"),
                property("vGridColor"),
                property("margins"),
                property("hAlignment", kHAlignTags),
                property("vAlignment", kVAlignTags),
 
                property("editable")
            };
            
            return descriptors;
        } catch (IntrospectionException ie) {
            return super.getPropertyDescriptors();
        }
    }
    
    private static PropertyDescriptor property(String name) throws IntrospectionException {
        return new PropertyDescriptor(name, kBeanClass);
    }
    
    /**
     * Marks an enum-valued property. The editor class is loaded once and reused from
     * enumEditorClass, and the tag table is stored under the "EnumTags" key; hAlignment thus pairs
     * Left, Center and Right with the values 0, 1 and 2.
     */
    private static PropertyDescriptor property(String name, EnumPair[] tags) throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(name, kBeanClass);
        prop.setPropertyEditorClass(enumEditorClass == null ? (enumEditorClass = classForName("com.mathworks.beans.editors.EnumEditor")) : enumEditorClass);
        prop.setValue("EnumTags", tags);
        return prop;
    }
    
    static Class enumEditorClass;
    
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor descriptor = new BeanDescriptor(kBeanClass);
        descriptor.setDisplayName(kBeanDisplayName);
        return descriptor;
    }
    
    /*
     * Loads a class by name; a missing class becomes a NoClassDefFoundError.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ce) {
            throw new NoClassDefFoundError(ce.getMessage());
        }
    }
}
