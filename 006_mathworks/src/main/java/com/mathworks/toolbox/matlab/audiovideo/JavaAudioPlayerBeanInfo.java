/*
 * Describes JavaAudioPlayer to JavaBeans introspection. getPropertyDescriptors maps fourteen
 * property names to the player's getter and setter methods, the bean descriptor supplies the
 * display name, and the event set list is empty. Each property gets a sort key equal to its name,
 * and a property whose setter name is null is read-only.
 */
package com.mathworks.toolbox.matlab.audiovideo;

import com.mathworks.util.Assert;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * This class contains details information about the audioplayer object.
 */
public class JavaAudioPlayerBeanInfo extends SimpleBeanInfo {

    // -------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------

    private static final Class BEAN_CLASS = JavaAudioPlayer.class;
    /**
     * The name that tools reading the bean descriptor show for the bean.
     */
    private static final String BEAN_DISPLAY_NAME = "JavaAudioPlayer";

    // -------------------------------------------------------------------
    // 'Property' methods overridden from the superclass.
    // -------------------------------------------------------------------

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Building a descriptor throws IntrospectionException when a named method is missing from
        // JavaAudioPlayer. In that case an assertion fails and the SimpleBeanInfo default is
        // returned, which is null and lets the Introspector fall back to reflection.
        try {
            PropertyDescriptor[] result = new PropertyDescriptor[] {
                property("Type",                "getType",                  null),
                property("SampleRate",          "getSampleRate",            "setSampleRate"),
                property("BitsPerSample",       "getBitsPerSample",         null),
                property("NumberOfChannels",    "getNumberOfChannels",      null),
                property("TotalSamples",        "getTotalSamples",          null),
                property("Running",             "getRunning",               null),
                property("CurrentSample",       "getCurrentSample",         null),
                property("DeviceID",            "getDeviceID",              null),
                property("UserData",            "getUserData",              "setUserData"),
                property("Tag",                 "getTag",                   "setTag"),
                property("TimerFcn",            "getTimerFcn",              "setTimerFcn"),
                property("TimerPeriod",         "getTimerPeriod",           "setTimerPeriod"),
                property("StartFcn",            "getStartFcn",              "setStartFcn"),
                property("StopFcn",             "getStopFcn",               "setStopFcn"),
            };
            return result;
        }
        catch (IntrospectionException ex) {
            Assert._assert(false, "IntrospectionException while creating JavaAudioPlayer BeanInfo.");
            return super.getPropertyDescriptors();
        }
    }

    // Create a property using the given name, getter method and setter method,
    // and add a sort key so that they appear sorted in the property inspector.
    private static PropertyDescriptor property(String propertyName, String getterName, String setterName)
            throws IntrospectionException {
        PropertyDescriptor result = new PropertyDescriptor(propertyName, BEAN_CLASS, getterName, setterName);
        // The key is the property name itself, so inspectors sort properties alphabetically rather
        // than in the array order above.
        result.setValue("BeanUtils.SortKey", propertyName);
        return result;
    }

    // -------------------------------------------------------------------
    // 'BeanDescriptor' methods overridden from the superclass.
    // -------------------------------------------------------------------

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor descriptor = new BeanDescriptor(BEAN_CLASS);
        descriptor.setDisplayName(BEAN_DISPLAY_NAME);
        return descriptor;
    }

    // -------------------------------------------------------------------
    // 'Event' methods overridden from the superclass.
    // -------------------------------------------------------------------
    @Override
    public EventSetDescriptor[] getEventSetDescriptors() {
        // An empty array declares that the bean fires no events, whereas null would leave event
        // discovery to reflection.
        return new EventSetDescriptor[0];
    }

    /**
     * Returns the same class that the property and bean descriptors are built against.
     */
    public Class getBeanClass() {
        return BEAN_CLASS;
    }

}
