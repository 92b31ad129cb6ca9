package com.mathworks.mwt;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**BeanInfo class for the MWListbox class.
 *
 */
public class MWListboxBeanInfo extends SimpleBeanInfo {
   /**
    * mwListboxClass is declared below with no initializer, so this expression runs while it is
    * still null, assigns it, and the value persists. Giving that field an initializer such as "=
    * null" would reset it after this line and break the cache.
    */
   private static final Class kBeanClass = 
      (MWListboxBeanInfo.mwListboxClass == null
         ? (MWListboxBeanInfo.mwListboxClass = loadClass("com.mathworks.mwt.MWListbox"))
         : MWListboxBeanInfo.mwListboxClass);
   private static final String kBeanDisplayName = "listbox";
   private static final String kBeanIconPath    = "/com/mathworks/mwt/resources/MWListbox.gif";

   static Class mwListboxClass;
   static Class stringArrayEditorClass;

   /**
    * Returns information about this bean.
    *
    * @return information about this bean
    */
   public BeanDescriptor getBeanDescriptor() {
      BeanDescriptor bd = new BeanDescriptor(kBeanClass);
      bd.setDisplayName(kBeanDisplayName);
      bd.setValue("lightweight", new Boolean(true));
      return bd;
   }

   /**
    * Returns information about this bean's properties.
    *
    * @return information about this bean's properties
    */
   public PropertyDescriptor[] getPropertyDescriptors() {
      try {
         // If any one name fails, the whole array is discarded and default introspection is used
         // instead.
         PropertyDescriptor[] pd = {
            property("bounds"),
            property("font"),
            arrayProperty("items"),
            property("multiSelection"),
            property("name"),
            property("borderStyle"),
            property("headersVisible"),
            arrayProperty("headers"),
            property("columnCount"),
            property("editable")
         };
         return pd;
      } catch (IntrospectionException e) {
         return super.getPropertyDescriptors();
      }
   }

   /**
    * Returns a property descriptor for one of this bean's properties.
    *
    * @param name the name of the property
    *
    * @throws IntrospectionException if couldn't get the
    * introspector to make a descriptor
    *
    */
   private static PropertyDescriptor property(String name) throws IntrospectionException {
      // Needs accessors named by JavaBeans rules, isX or getX and setX, on MWListbox, or the
      // constructor throws.
      return new PropertyDescriptor(name, kBeanClass);
   }

   /**
    * Returns a property descriptor for an array property of this bean.
    *
    * @param name the name of the property
    *
    * @throws IntrospectionException if couldn't get the
    * introspector to make a descriptor
    *
    */
   private static PropertyDescriptor arrayProperty(String name) throws IntrospectionException {
      PropertyDescriptor pd = new PropertyDescriptor(name, kBeanClass);

      // The editor class is loaded once and cached in a static field, the same pattern as
      // kBeanClass.
      pd.setPropertyEditorClass(
         (stringArrayEditorClass == null
            ? (stringArrayEditorClass = loadClass("com.mathworks.beans.editors.StringArrayEditor"))
            : stringArrayEditorClass));
      // Lets the string array editor accept blank entries.
      pd.setValue("StringArrayEditor.AllowBlanks", new Boolean(true));
      return pd;
   }


   /**
    * Returns an image representing this bean.
    *
    * @return an image representing this bean
    */
   public Image getIcon(int iconKind) {
      Image result = null;

      switch (iconKind) {
        // Only the 16x16 color icon is provided; every other kind returns null.
        case ICON_COLOR_16x16:
           result = loadImage(kBeanIconPath);
           break;
      }

      return result;
   }

   //-------------------------------------------------------------------------
   /**
    * Loads a class and throws an error if it can't be loaded.
    *
    * @param name name of the class
    * @return the class
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      }

      catch (ClassNotFoundException e) {
         // Converts the checked exception to an Error, so the static initializer above needs no
         // handler. Because it is already an Error, it propagates as is from class initialization.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
