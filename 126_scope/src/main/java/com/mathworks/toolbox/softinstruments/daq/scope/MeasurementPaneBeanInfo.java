/*
 * Describes MeasurementPane to JavaBeans introspection: a display name, two sortable properties
 * and no events. The bean class is loaded by name once, when this class is initialized, and reused
 * by every descriptor.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MeasurementPaneBeanInfo extends SimpleBeanInfo
{

    //=================================================
    // Constants
    //=================================================

    private static final Class     BEAN_CLASS = MeasurementPaneBeanInfo.measurementPaneClass == null?(MeasurementPaneBeanInfo.measurementPaneClass = loadClass("com.mathworks.toolbox.softinstruments.daq.scope.MeasurementPane")):MeasurementPaneBeanInfo.measurementPaneClass;
    private static final String    BEAN_DISPLAY_NAME = "MeasurementPane";

    //=================================================
    // Property Descriptors
    //=================================================

    /** 
     * @see BeanInfo#getPropertyDescriptors
     */
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // If either descriptor cannot be built, the SimpleBeanInfo default is returned, which is
        // null and lets the Introspector fall back to reflection.
        try
        {
            // PropertyDescriptor looks up the standard is/get and set accessors on MeasurementPane
            // for each name and throws IntrospectionException if they are missing.
            PropertyDescriptor[] properties =
            {
                property("Name"),
                property("ShowName"),
            };

            return properties;
        }
        catch ( IntrospectionException exception )
        {
            //  No properties available.
            
            return super.getPropertyDescriptors();
        }
    }
    
    private static PropertyDescriptor property( final String name )
    throws IntrospectionException
    {
        PropertyDescriptor   property = new PropertyDescriptor( name, BEAN_CLASS );
         
        // The sort key attribute is the property name itself, so tools that read it order
        // properties by name.
        property.setValue( "BeanUtils.SortKey", name );
        
        return property;
    }

    //=================================================
    // Bean Descriptor
    //=================================================

    /** 
     * @see BeanInfo#getBeanDescriptor
     */
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor   bean = new BeanDescriptor( BEAN_CLASS );
        
        bean.setDisplayName( BEAN_DISPLAY_NAME );
        
        return bean;
    }
    
    //=================================================
    // Event Descriptors
    //=================================================
    
    /** 
     * @see BeanInfo#getEventSetDescriptors
     */
    public EventSetDescriptor[] getEventSetDescriptors()
    {
        // An empty array, unlike null, tells the Introspector the bean has no event sets rather
        // than asking it to discover them.
        return new EventSetDescriptor[0];
    }
    
    //=================================================
    // Algorithms API
    //=================================================

    public Class getBeanClass()
    {
        return BEAN_CLASS;
    }
    
    //=================================================
    // Utilities
    //=================================================

    static Class loadClass(String name) {
        // A missing class is rethrown as NoClassDefFoundError, so it fails initialization of this
        // BeanInfo instead of leaving BEAN_CLASS null.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

   /**
    * Cache filled by the BEAN_CLASS initializer; it is still null when that initializer runs, so
    * the lookup happens once per class initialization.
    */
   static Class measurementPaneClass ;
}
