/*
 * Describes the player class to JavaBeans introspection. Each listed property is mapped by name to
 * getter and setter method names, and a bean descriptor gives the display name. An empty event-set
 * list is returned. The player class is loaded by name once, when this class is initialised, and
 * kept in BEAN_CLASS for every descriptor.
 */
package com.mathworks.toolbox.audio;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class JavaAudioPlayerBeanInfo extends SimpleBeanInfo {
    /**
     * javaAudioPlayerClass is still null here, so the class is always loaded by name; a missing
     * class surfaces as NoClassDefFoundError during initialisation.
     */
    private static final Class BEAN_CLASS = ( JavaAudioPlayerBeanInfo.javaAudioPlayerClass == null ?
		( JavaAudioPlayerBeanInfo.javaAudioPlayerClass = loadClass( "com.mathworks.toolbox.audio.JavaAudioPlayer" ) ) :
		JavaAudioPlayerBeanInfo.javaAudioPlayerClass
	);
    private static final String BEAN_DISPLAY_NAME = "JavaAudioPlayer";

    public PropertyDescriptor[] getPropertyDescriptors() {
	try {
            // A null setter name makes that property read-only.
            PropertyDescriptor[] result = {
                property("Type", "getType", null),
                property("SampleRate", "getSampleRate", "setSampleRate"),
                property("BitsPerSample", "getBitsPerSample", null),
                property("NumberOfChannels", "getNumChannels", null),
                property("TotalSamples", "getTotalSamples", null),
                property("Running", "getRunning", null),
                property("CurrentSample", "getCurrentSample", null),
                property("DeviceID", "getDeviceID", null),
                property("UserData", "getUserData", "setUserData"),
                property("Tag", "getTag", "setTag"),
                property("TimerFcn", "getTimerFcn", "setTimerFcn"),
                property("TimerPeriod", "getTimerPeriod", "setTimerPeriod"),
                property("StartFcn", "getStartFcn", "setStartFcn"),
                property("StopFcn", "getStopFcn", "setStopFcn")
            };
	    return result;
	} catch (IntrospectionException e) {
	    // If any one method name cannot be resolved on the player class, the whole list is dropped
	    // and SimpleBeanInfo's null is returned, leaving property discovery to automatic
	    // introspection.
	    return super.getPropertyDescriptors();
	}
    }

    private static PropertyDescriptor property(String propertyName, String getter, String setter)
	throws IntrospectionException
    {
	PropertyDescriptor desc = new PropertyDescriptor(propertyName, BEAN_CLASS, getter, setter);
	// Stores the property name under this key, so whatever reads the key sorts properties
	// alphabetically.
	desc.setValue("BeanUtils.SortKey", propertyName);
	return desc;
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor result = new BeanDescriptor(BEAN_CLASS);
	result.setDisplayName(BEAN_DISPLAY_NAME);
	return result;
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        // An empty array, not null, states that the bean has no events rather than asking
        // introspection to find them.
        EventSetDescriptor[] result = {};
	return result;
    }

    public Class getBeanClass() {
        return BEAN_CLASS;
    }

    static Class javaAudioPlayerClass;

    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
}
