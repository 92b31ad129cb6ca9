/*
 * Describes the recorder class for bean introspection: sixteen named properties, each bound by
 * method name to a getter and, for six of them, a setter, plus a display name and an empty event
 * list. The shared property helper builds each descriptor and tags it with a sort key equal to its
 * name.
 */
package com.mathworks.toolbox.matlab.audiovideo;

import com.mathworks.util.Assert;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

//
// Extraneous fields of SimpleBeanInfo may be overriden if desired.
//

public class JavaAudioRecorderBeanInfo extends SimpleBeanInfo {
   private static final Class BEAN_CLASS = JavaAudioRecorder.class;
   private static final String BEAN_DISPLAY_NAME = "JavaAudioRecorder";

   @Override
   public PropertyDescriptor[] getPropertyDescriptors() {
      try {
         // A null setter name makes the property read-only. PropertyDescriptor throws
         // IntrospectionException if a named method cannot be found on the recorder class.
         return new PropertyDescriptor[] {
            property("Type", "getType", null),
            property("SampleRate", "getSampleRate", null),
            property("BitsPerSample", "getBitsPerSample", null),
            property("NumberOfChannels", "getNumberOfChannels", null),
            property("TotalSamples", "getTotalSamples", null),
            property("Running", "getRunning", null),
            property("CurrentSample", "getCurrentSample", null),
            property("DeviceID", "getDeviceID", null),
            property("UserData", "getUserData", "setUserData"),
            property("Tag", "getTag", "setTag"),
            property("TimerFcn", "getTimerFcn", "setTimerFcn"),
            property("TimerPeriod", "getTimerPeriod", "setTimerPeriod"),
            property("StartFcn", "getStartFcn", "setStartFcn"),
            property("StopFcn", "getStopFcn", "setStopFcn"),
            property("NumberOfBuffers", "getNumberOfBuffers", null),
            property("BufferLength", "getBufferLength", null),
         };
      }
      catch (IntrospectionException e) {
         // If any descriptor fails, this assertion fires; should it return, the superclass result
         // is used instead, and SimpleBeanInfo returns null there, which tells introspection to
         // fall back to reflection.
         Assert._assert(false, "IntrospectionException when creating JavaAudioRecorder BeanInfo class." );
      }

      return super.getPropertyDescriptors();
   }

   private static PropertyDescriptor property(String propertyName, String getMethodName, String setMethodName) throws IntrospectionException {
      PropertyDescriptor descriptor = new PropertyDescriptor(propertyName, BEAN_CLASS, getMethodName, setMethodName);
      // Stores the name under the sort key attribute, so ordering by that key lists properties
      // alphabetically by name.
      descriptor.setValue("BeanUtils.SortKey", propertyName);
      return descriptor;
   }

   @Override
   public BeanDescriptor getBeanDescriptor() {
      BeanDescriptor descriptor = new BeanDescriptor(BEAN_CLASS);

      descriptor.setDisplayName(BEAN_DISPLAY_NAME);
      return descriptor;
   }

   @Override
   public EventSetDescriptor[] getEventSetDescriptors() {
      // An empty array, unlike null, declares that the bean fires no events, so introspection does
      // not search for listener methods.
      return new EventSetDescriptor[0];
   }

   public Class getBeanClass() {
      return BEAN_CLASS;
   }
}
