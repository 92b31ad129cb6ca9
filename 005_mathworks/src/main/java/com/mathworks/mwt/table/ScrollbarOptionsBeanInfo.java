/*
 * Describes the ScrollbarOptions bean to bean tools with a display name and three property
 * descriptors. Two of these descriptors use an enum editor and a table of label/value tags.
 * Classes are looked up by name and cached in static fields, and a failed lookup becomes
 * NoClassDefFoundError.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ScrollbarOptionsBeanInfo extends SimpleBeanInfo
{

/**
  * Description - bean property descriptors for the mwt.table.ScrollbarOptions class
  */

private static final Class kBeanClass = ScrollbarOptionsBeanInfo.scrollbarOptionsClass == null ? (scrollbarOptionsClass = classForName("com.mathworks.mwt.table.ScrollbarOptions")) : ScrollbarOptionsBeanInfo.scrollbarOptionsClass; 

private static final String kBeanDisplayName = "scrollbar options";

/**
 * Pairs each label with the int value stored in the property: 0, 1 or 2.
 */
private static final EnumPair[] kVisibilityTags = new EnumPair[] {new EnumPair("As Needed", 0), new EnumPair("Never", 1), new EnumPair("Always", 2)};

private static final EnumPair[] kModeTags = new EnumPair[] {new EnumPair("By Cell", 0), new EnumPair("Smooth", 1)};

/**
 * This field has no initializer, so the class stored here while kBeanClass is initialized is kept.
 */
static Class scrollbarOptionsClass;

static Class enumEditorClass;


public PropertyDescriptor[] getPropertyDescriptors()
{
  PropertyDescriptor[] bp = null;

  try {
      // The PropertyDescriptor constructor throws if a name lacks matching accessors on the bean
      // class, and one failure discards all three descriptors.
      bp = new PropertyDescriptor[] {
        property("visibility", kVisibilityTags),
        property("overlappingHeader"),
        property("mode", kModeTags)
      };        
  } catch(IntrospectionException e) {
    // SimpleBeanInfo returns null here, which lets the Introspector fall back to reflection.
    bp = super.getPropertyDescriptors();
  }  
  return bp;  
}

private static PropertyDescriptor property(String name) throws IntrospectionException
{
  PropertyDescriptor p = null;

  p = new PropertyDescriptor(name, kBeanClass);
  
  return p;  
}

private static PropertyDescriptor property(String name, EnumPair tags[]) throws IntrospectionException
{
  PropertyDescriptor p = property(name);
  // The editor class is resolved on first use and then reused from the static cache.
  p.setPropertyEditorClass(enumEditorClass == null ? (enumEditorClass = classForName("com.mathworks.beans.editors.EnumEditor")) : enumEditorClass);
  p.setValue("EnumTags", tags);
  return p;  
}

public BeanDescriptor getBeanDescriptor()
{
  BeanDescriptor d = new BeanDescriptor(kBeanClass);
  d.setDisplayName(kBeanDisplayName);
  return d;
}

static Class classForName(String className)
{
  try {
    return Class.forName(className);
  } catch(ClassNotFoundException e) {
    // Wrapping in an Error lets static field initializers call this without a try block.
    throw new java.lang.NoClassDefFoundError(e.getMessage());
  }     
}


}
