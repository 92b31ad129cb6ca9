/*
 * Describes MWCheckbox to JavaBeans tools: five properties (bounds, font, label, name, state), the
 * display name "checkbox", and a 16x16 color icon loaded from a resource. If building any property
 * descriptor fails, the SimpleBeanInfo default is returned instead.
 */
package com.mathworks.mwt;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MWCheckboxBeanInfo extends SimpleBeanInfo {

   private static final Class kBeanClass = MWCheckbox.class;
   private static final String kBeanDisplayName = "checkbox";
   private static final String kBeanIconPath = "resources/MWCheckbox.gif";

   public PropertyDescriptor[] getPropertyDescriptors() {
      try {

         PropertyDescriptor properties[] = new PropertyDescriptor[5];
         properties[0] = property("bounds");
         properties[1] = property("font");
         properties[2] = property("label");
         properties[3] = property("name");
         properties[4] = property("state");
         return properties;

      } catch (IntrospectionException e) {
         // SimpleBeanInfo returns null, which makes introspection fall back to reflection.
         return super.getPropertyDescriptors();
      }
   }

   private static PropertyDescriptor property(String name)
           throws IntrospectionException {
      return new PropertyDescriptor(name, kBeanClass);
   }

   public BeanDescriptor getBeanDescriptor() {
      BeanDescriptor descriptor = new BeanDescriptor(kBeanClass);
      descriptor.setDisplayName(kBeanDisplayName);
      return descriptor;
   }

   public Image getIcon(int iconKind) {
      Image icon = null;

      // Other icon kinds get null.
      if (iconKind == BeanInfo.ICON_COLOR_16x16) {
         icon = loadImage(kBeanIconPath);
      }

      return icon;
   }
}
