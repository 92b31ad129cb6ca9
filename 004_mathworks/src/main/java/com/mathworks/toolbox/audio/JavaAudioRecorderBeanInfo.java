/*
 * Describes the recorder class as a JavaBean by building an explicit list of named properties,
 * each tied to getter and setter methods looked up by name on the recorder class. Every property
 * descriptor comes from one helper that also tags it with a sort key equal to the property name.
 * If any lookup fails, the whole explicit list is dropped in favour of the default. The bean
 * descriptor, the event set list and the bean class are all fixed values.
 */
package com.mathworks.toolbox.audio;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * JavaAudioRecorderBeanInfo a 'manually' hooked up bean info class that defines the sort order
 * of the properties by extending SimpleBeanInfo.  
 * This makes the Property Editor show the properties in a sorted order.
 */
public class JavaAudioRecorderBeanInfo extends SimpleBeanInfo
{
    /**
     * Every descriptor and the bean descriptor are resolved against this class, so each method
     * name below must exist on it.
     */
    private static final Class              BEAN_CLASS              = JavaAudioRecorder.class;
    private static final String             BEAN_DISPLAY_NAME       = "JavaAudioRecorder";

    /**
     * Bean Property Descriptions
     */
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try {
            // A null setter makes that property read-only.
            return new PropertyDescriptor[]{
                property("Type",               "getType",              null),
                property("SampleRate",         "getSampleRate",        null),
                property("BitsPerSample",      "getBitsPerSample",     null),
                property("NumberOfChannels",   "getNumChannels",       null),
                property("TotalSamples",       "getTotalSamples",      null),
                property("Running",            "getRunning",           null),
                property("CurrentSample",      "getCurrentSample",     null),
                property("DeviceID",           "getDeviceID",          null),
                property("UserData",           "getUserData",          "setUserData"),
                property("Tag",                "getTag",               "setTag"),
                property("TimerFcn",           "getTimerFcn",          "setTimerFcn"),
                property("TimerPeriod",        "getTimerPeriod",       "setTimerPeriod"),
                property("StartFcn",           "getStartFcn",          "setStartFcn"),
                property("StopFcn",            "getStopFcn",           "setStopFcn"),
                property("NumberOfBuffers",    "getNumberOfBuffers",   null),
                property("BufferLength",       "getBufferLength",      null),
                };
        }
        catch(IntrospectionException e) {
            // One failed lookup discards all sixteen entries; SimpleBeanInfo returns null here,
            // which leaves the Introspector to its automatic analysis.
            return super.getPropertyDescriptors();
        }
    }

    /**
     * This is a helper method.
     */
    private static PropertyDescriptor property(String propertyName, String getter, String setter)
        throws IntrospectionException
    {
        // This throws IntrospectionException when the named getter or setter is not found on the
        // recorder class.
        PropertyDescriptor desc = new PropertyDescriptor(propertyName, BEAN_CLASS, getter, setter);
        // Because the sort key equals the property name, the editor orders the properties
        // alphabetically rather than in list order.
        desc.setValue("BeanUtils.SortKey", propertyName); // Used by the Property Editor.
        return desc;
    }

    /**
     * @return BeanDescriptor - descriptor carrying the display name
     */
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor result = new BeanDescriptor(BEAN_CLASS);
        result.setDisplayName(BEAN_DISPLAY_NAME);
        return result;
    }

    /**
     * @return EventSetDescriptor[] - Empty 
     */
    public EventSetDescriptor[] getEventSetDescriptors()
    {
        // An empty array, unlike null, tells the Introspector the bean has no event sets at all.
        EventSetDescriptor[] result = new EventSetDescriptor[0];
        return result;
    }

    /**
     * @return Class - Java audio recorder class
     */
    public Class getBeanClass()
    {
        return BEAN_CLASS;
    }

}
