/*
 * Describes TriggerPane to JavaBeans tools with a display name, the Name and ShowName properties,
 * and no event sets. Each property's name is also stored as its sort key. The bean class is loaded
 * by name once, when this class initializes.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * @see TriggerPane
 */
public class TriggerPaneBeanInfo
     extends SimpleBeanInfo
{
    /**
     * Static initializers run in textual order, so this runs before the triggerPaneClass
     * declaration; that field has no initializer, so it keeps the Class stored here.
     */
    private static final Class BEAN_CLASS = TriggerPaneBeanInfo.triggerPaneClass == null ?
        TriggerPaneBeanInfo.triggerPaneClass = classForName( "com.mathworks.toolbox.softinstruments.daq.scope.TriggerPane" ) : TriggerPaneBeanInfo.triggerPaneClass ;

    private static final String BEAN_DISPLAY_NAME = "TriggerPane";

    static Class triggerPaneClass;

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {
                property( "Name" ),
                    property( "ShowName" )
                    };
        } catch( IntrospectionException ex ) {
            // Falls back to reflective discovery when TriggerPane lacks a matching getter or
            // setter for either name.
            return super.getPropertyDescriptors();
        }
    }

    private static PropertyDescriptor property(String propertyName) throws IntrospectionException {
        PropertyDescriptor result = new PropertyDescriptor(propertyName, BEAN_CLASS);
        result.setValue("BeanUtils.SortKey", propertyName);
        return result;
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor result = new BeanDescriptor(BEAN_CLASS);
        result.setDisplayName(BEAN_DISPLAY_NAME);
        return result;
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        return new EventSetDescriptor[0];
    }

    public Class getBeanClass() {
        return BEAN_CLASS;
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
