/*
 * Supplies JavaBeans metadata for Table: a bean descriptor named "table" and flagged lightweight,
 * eleven property descriptors and eight event sets, all built through BeanUtils against the Table
 * class. Table is loaded by name once, during class initialization, and cached in tableClass.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class TableBeanInfo extends SimpleBeanInfo {
    
    /**
     * tableClass is still null when this initializer runs, so classForName loads Table here. A
     * missing class becomes a NoClassDefFoundError, and initialization of this BeanInfo fails.
     */
    private static final Class BEAN_CLASS = (TableBeanInfo.tableClass == null ? (TableBeanInfo.tableClass = classForName("com.mathworks.mwt.table.Table")) : TableBeanInfo.tableClass);
    private static final String DISPLAY_NAME = "table";
    
    
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor descriptor = new BeanDescriptor(BEAN_CLASS);
        descriptor.setDisplayName(DISPLAY_NAME);
        // Stored as a named attribute on the descriptor; a caller reads it back with
        // getValue("lightweight").
        descriptor.setValue("lightweight", new Boolean(true));
        return descriptor;
    }
    
    /**
     * Tag table for borderStyle, pairing the names None, Simple and Bevel with the integer values
     * 0, 1 and 2.
     */
    private static final EnumPair[] kBorderStyleTags = {
        new EnumPair("None", 0),
        new EnumPair("Simple", 1),
        new EnumPair("Bevel", 2)
    };
    
    /**
     * One IntrospectionException from any entry discards the whole list and returns
     * SimpleBeanInfo's default of null, so the introspector falls back to reflection.
     * getEventSetDescriptors below handles a failed event set the same way.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor descriptors[] = {
                BeanUtils.property(BEAN_CLASS, "tableStyle"),
                BeanUtils.property(BEAN_CLASS, "borderStyle", kBorderStyleTags),
                BeanUtils.property(BEAN_CLASS, "hScrollbarOptions"),
                BeanUtils.property(BEAN_CLASS, "vScrollbarOptions"),
                BeanUtils.property(BEAN_CLASS, "columnOptions"),
                BeanUtils.property(BEAN_CLASS, "rowOptions"),
                BeanUtils.property(BEAN_CLASS, "selectionOptions"),
                
                BeanUtils.property(BEAN_CLASS, "firstColumn"),
                BeanUtils.property(BEAN_CLASS, "firstRow"),
                
                BeanUtils.property(BEAN_CLASS, "name"),
                BeanUtils.property(BEAN_CLASS, "bounds"),
            };
            return descriptors;
        } catch (IntrospectionException ie) {
            return super.getPropertyDescriptors();
        }
    }
    
    public EventSetDescriptor[] getEventSetDescriptors() {
        try {
            EventSetDescriptor descriptors[] = {
                BeanUtils.mouseEvt(BEAN_CLASS),
                BeanUtils.mouseMotionEvt(BEAN_CLASS),
                BeanUtils.keyEvt(BEAN_CLASS),
                BeanUtils.componentEvt(BEAN_CLASS),
                BeanUtils.focusEvt(BEAN_CLASS),
                BeanUtils.actionEvt(BEAN_CLASS),
                BeanUtils.itemEvt(BEAN_CLASS),
                BeanUtils.valueEvt(BEAN_CLASS)
            };
            return descriptors;
        }
        catch (IntrospectionException ie) {
            return super.getEventSetDescriptors();
        }
    }
    
    static Class tableClass;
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
