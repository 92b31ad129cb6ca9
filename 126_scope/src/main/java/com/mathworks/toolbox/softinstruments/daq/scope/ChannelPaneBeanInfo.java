/*
 * Describes ChannelPane to the JavaBeans Introspector. It exposes six properties and no events.
 * Each property name must match getter and setter methods on ChannelPane, or PropertyDescriptor
 * throws, and the whole list falls back to the default.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ChannelPaneBeanInfo extends SimpleBeanInfo {
   static Class cachedBeanClass;
   /**
    * Static fields initialize in order, so cachedBeanClass is still null here and the class is
    * always loaded by name.
    */
   private static final Class BEAN_CLASS = (cachedBeanClass == null) ? (cachedBeanClass = loadClass("com.mathworks.toolbox.softinstruments.daq.scope.ChannelPane")) : cachedBeanClass;
   private static final String BEAN_DISPLAY_NAME = "ChannelPane";
   
   public PropertyDescriptor[] getPropertyDescriptors() {
      try {
         return new PropertyDescriptor[] {
                  ChannelPaneBeanInfo.property("HorizontalOffsetSensitivity"),
                  ChannelPaneBeanInfo.property("HorizontalScaleSensitivity"),
                  ChannelPaneBeanInfo.property("Name"),
                  ChannelPaneBeanInfo.property("ShowName"),
                  ChannelPaneBeanInfo.property("VerticalOffsetSensitivity"),
                  ChannelPaneBeanInfo.property("VerticalScaleSensitivity")
         };
      } catch (IntrospectionException e) {
          // SimpleBeanInfo returns null here, which tells the Introspector to find properties by
          // reflection.
          return super.getPropertyDescriptors();
      }
   }
   
   private static PropertyDescriptor property(String propertyName) throws IntrospectionException {
      PropertyDescriptor descriptor = new PropertyDescriptor(propertyName, BEAN_CLASS);
      // Sorts properties by their own names wherever this attribute key is honored.
      descriptor.setValue("BeanUtils.SortKey", propertyName);
      return descriptor;
   }
   
   public BeanDescriptor getBeanDescriptor() {
      BeanDescriptor descriptor = new BeanDescriptor(BEAN_CLASS);
      descriptor.setDisplayName(BEAN_DISPLAY_NAME);
      return descriptor;
   }
   
   public EventSetDescriptor[] getEventSetDescriptors() {
      // An empty array, unlike null, declares that the bean has no event sets instead of asking
      // for introspection.
      return new EventSetDescriptor[0];
   }
   
   public Class getBeanClass() {
      return BEAN_CLASS;
   }
   
   static Class loadClass(String beanClassName) {
      try {
         return Class.forName(beanClassName);
      } catch (ClassNotFoundException e) {
         // Turned into an Error because a static initializer cannot throw the checked exception.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
