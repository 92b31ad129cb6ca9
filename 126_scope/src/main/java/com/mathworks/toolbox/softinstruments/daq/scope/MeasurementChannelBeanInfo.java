/*
 * Describes MeasurementChannel's editable properties to a JavaBeans property inspector.
 * getPropertyDescriptors builds nine descriptors through the property overloads, and every one
 * uses its own name as its sort key. Alignment properties get the enum editor with a tag table,
 * and the two colour properties get the scope colour editor. Editor and bean classes are loaded by
 * name once and cached in the static Class fields. The bean shows as "Measurement" and declares no
 * event sets.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * A Special BeanInfo object which allows us to expose and define tags for the properties of a MeasurementChannel.
 */
public class MeasurementChannelBeanInfo extends SimpleBeanInfo {
   
    /**
     * This field is initialised before measurementChannelClass gets a value, so the cache is still
     * null here and the class is loaded by name and stored in it.
     */
    private static final Class BEAN_CLASS = 
        MeasurementChannelBeanInfo.measurementChannelClass != null ? MeasurementChannelBeanInfo.measurementChannelClass : 
            (MeasurementChannelBeanInfo.measurementChannelClass = MeasurementChannelBeanInfo.loadClass("com.mathworks.toolbox.softinstruments.daq.scope.MeasurementChannel")); //$NON-NLS-1$

    private static final String BEAN_DISPLAY_NAME = "Measurement";

    private static final EnumPair[] HORIZONTAL_ALIGNMENT_TAGS = {
        new EnumPair("left",0),
        new EnumPair("center", 1),
        new EnumPair("right", 2)
    };
    
    private static final EnumPair[] BOTTOM_MIDDLE_TOP_TAGS = {
        new EnumPair("bottom", 0),
        new EnumPair("middle", 1),
        new EnumPair("top", 2)
    };
    
    /**
     * Maps MeasurementChannel's verticalAlignment ints to tags, so its default of 0 shows as
     * "top"; the horizontal table likewise shows the default 0 as "left".
     */
    private static final EnumPair[] VERTICAL_ALIGNMENT_TAGS = {
        new EnumPair("top", 0),
        new EnumPair("bottom", 1)
    };
    
    private static final EnumPair[] RIGHT_LEFT_TAGS = {
        new EnumPair("right",0),
        new EnumPair("left", 1),
    };
    
    private static final EnumPair[] ORIENTATION_TAGS = {
        new EnumPair("horizontal",0),
        new EnumPair("vertical", 1),
        new EnumPair("none", 2)
    };
    
    /**
     * Lazily filled caches for classes resolved by name, shared by all descriptors so each class
     * is looked up only once.
     */
    static Class measurementChannelClass;
    static Class scopeColorEditorWithoutNoneClass;
    static Class enumEditorClass;

    /* 
     * We're going to override this method - so we can customize properties 
     * within the Property Inspector for MeasurementChannel.
     * @see java.beans.SimpleBeanInfo#getPropertyDescriptors()
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Each PropertyDescriptor looks up a getter and setter on MeasurementChannel, for
            // example getBufferSize and setBufferSize, and throws IntrospectionException if one is
            // missing.
            return new PropertyDescriptor[] {
                property("BufferSize"),
                property("Color", scopeColorEditorWithoutNoneClass != null ? scopeColorEditorWithoutNoneClass : 
                    (scopeColorEditorWithoutNoneClass = loadClass("com.mathworks.toolbox.softinstruments.daq.scope.ScopeColorEditorWithoutNone"))), //$NON-NLS-1$ 
                property("DrawValueAlways"), //$NON-NLS-1$
                property("Enabled"), //$NON-NLS-1$
                property("Expression"), //$NON-NLS-1$
                property("HorizontalAlignment", HORIZONTAL_ALIGNMENT_TAGS), //$NON-NLS-1$
                property("Label"), //$NON-NLS-1$
                property("SelectedColor", scopeColorEditorWithoutNoneClass != null ? scopeColorEditorWithoutNoneClass : 
                    (scopeColorEditorWithoutNoneClass = loadClass("com.mathworks.toolbox.softinstruments.daq.scope.ScopeColorEditorWithoutNone"))),  //$NON-NLS-1$
                property("VerticalAlignment", VERTICAL_ALIGNMENT_TAGS) //$NON-NLS-1$
            };
        } catch (IntrospectionException ie) {
            // If any single descriptor fails, the whole custom list is dropped; SimpleBeanInfo
            // returns null here, which makes the Introspector fall back to plain reflection.
            return super.getPropertyDescriptors();
        }
    }
    
    /**
     * Constructs a basic PropertyDescriptor for insertion into this BeanInfo's list
     * of properties. Assigns it a BeanUtils.SortKey so it will inherit the intended
     * sorted order.
     * 
     * @param propertyName the name of the property.
     * @return the new property descriptor
     * @throws IntrospectionException
     */
    private static PropertyDescriptor property(final String propertyName) throws IntrospectionException {
        final PropertyDescriptor property = new PropertyDescriptor(propertyName, BEAN_CLASS);
        // The inspector orders properties by this key, so properties come out alphabetically by
        // name.
        property.setValue("BeanUtils.SortKey", propertyName); //$NON-NLS-1$
        return property;
    }
    
    private static PropertyDescriptor property(final String propertyName, final EnumPair[] values) throws IntrospectionException {
        final PropertyDescriptor property = new PropertyDescriptor(propertyName, BEAN_CLASS);
        property.setPropertyEditorClass(enumEditorClass != null ? enumEditorClass : (enumEditorClass = loadClass("com.mathworks.beans.editors.EnumEditor"))); //$NON-NLS-1$
        // EnumEditor reads the tag table from this named attribute to map each int value to its
        // displayed word.
        property.setValue("EnumTags", values); //$NON-NLS-1$
        property.setValue("BeanUtils.SortKey", propertyName); //$NON-NLS-1$
        return property;
    }
    
    private static PropertyDescriptor property(final String propertyName, final Class propertyEditorClass) throws IntrospectionException {
        final PropertyDescriptor property = new PropertyDescriptor(propertyName, BEAN_CLASS);
        property.setValue("BeanUtils.SortKey", propertyName); //$NON-NLS-1$
        property.setPropertyEditorClass(propertyEditorClass);
        return property;
    }
    
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor beanDescriptor = new BeanDescriptor(BEAN_CLASS);
        beanDescriptor.setDisplayName(BEAN_DISPLAY_NAME);
        return beanDescriptor;
    }
    
    public EventSetDescriptor[] getEventSetDescriptors() {
        // An empty array declares that there are no event sets, whereas null would let the
        // Introspector discover them by reflection.
        return new EventSetDescriptor[0];
    }
    
    public Class getBeanClass() {
        return BEAN_CLASS;
    }
    
    static Class loadClass (final String className) {
        try {
            return (Class.forName(className));
        } catch (ClassNotFoundException e) {
            // An Error is unchecked, so this can be thrown from static initialisers and descriptor
            // code; the IntrospectionException handler does not catch it, so a missing class fails
            // outright instead of falling back.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
