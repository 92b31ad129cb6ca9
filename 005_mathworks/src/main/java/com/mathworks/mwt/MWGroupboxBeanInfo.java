/*
 * Describes a groupbox bean to JavaBeans introspection. It resolves the bean class by name once
 * into a static cache and loads a 16x16 icon from a classpath resource when the class initializes.
 * Property descriptors are built on each request. The "style" property gets an enumeration editor,
 * also found by name, plus a table of tag names and integer codes stored on the descriptor so the
 * editor can show names instead of numbers.
 */
package com.mathworks.mwt;

import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MWGroupboxBeanInfo extends SimpleBeanInfo {

  /**
   * Resolved during static initialization through classForName, so a missing bean class surfaces
   * as a NoClassDefFoundError when this class loads.
   */
  private static final Class kBeanClass = MWGroupboxBeanInfo.groupboxClassCache == null ? (MWGroupboxBeanInfo.groupboxClassCache = classForName("com.mathworks.mwt.MWGroupbox")) : MWGroupboxBeanInfo.groupboxClassCache;
  private static final String kBeanDisplayName = "Groupbox";
  private static final String kBeanIconPath = "/com/mathworks/mwt/resources/MWGroupbox.gif";
  private static Image sBeanIcon = null;

  /**
   * Maps each display name to the integer style code held by the property, from 0 for "Etched"
   * through 5 for "None".
   */
  private static final EnumPair[] kStyleTags = { new EnumPair("Etched", 0), 
                                                                  new EnumPair("Embossed", 1),
                                                                  new EnumPair("Raised", 2),
                                                                  new EnumPair("Recessed", 3),
                                                                  new EnumPair("Simple", 4),
                                                                  new EnumPair("None", 5)
                                                          };

  static {
    // Runs once at class initialization, so every getIcon call hands back the same image object.
    sBeanIcon = new MWImageResource(kBeanIconPath).getImage();
  }

  

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      return new PropertyDescriptor[] {
        property("background"),
        property("bounds"),
        property("font"),
        property("label"),
        property("opaque"),
        property("name"),
        property("style", kStyleTags)
      };
    }
    catch (IntrospectionException e) {
      // If any single descriptor fails, for instance because the bean lacks a matching accessor,
      // the whole list is dropped and the SimpleBeanInfo default of null is returned rather than a
      // partial list.
      return super.getPropertyDescriptors();
    }
  }

  private static PropertyDescriptor property(String name) throws IntrospectionException {
    return new PropertyDescriptor(name, kBeanClass);
  }

  private static PropertyDescriptor property(String name,
                                             EnumPair[] enums) throws IntrospectionException
  {
    PropertyDescriptor pd = new PropertyDescriptor(name, kBeanClass);
    // The editor class is looked up by name only on first use and then reused from the static
    // cache.
    pd.setPropertyEditorClass(enumEditorClassCache == null ? (enumEditorClassCache = classForName("com.mathworks.beans.editors.EnumEditor")) : enumEditorClassCache);
    // Stores the tag table as a named attribute on the descriptor, where an editor can read it
    // back through getValue("EnumTags").
    pd.setValue("EnumTags", enums);
    return pd;
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(kBeanClass);
    bd.setDisplayName(kBeanDisplayName);
    return bd;
  }

  public java.awt.Image getIcon(int iconType) {
    java.awt.Image image = null;
    switch(iconType) {
    // Only the 16x16 color icon is supplied; any other icon type yields null.
    case BeanInfo.ICON_COLOR_16x16:
      image = sBeanIcon;
    }
    return image;
  }
  static Class groupboxClassCache;
  static Class enumEditorClassCache;
  /**
   * Turns the checked ClassNotFoundException into an unchecked error so this can be called from
   * static field initializers.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
