/*
 * Supplies JavaBeans metadata for Style: a fixed list of eleven property descriptors and a bean
 * descriptor with the display name "style". The two alignment properties are edited with
 * EnumEditor, which gets its label-to-integer pairs through the "EnumTags" descriptor value.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;
import com.mathworks.beans.editors.EnumEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class StyleBeanInfo extends SimpleBeanInfo
{
  private static final Class kBeanClass = com.mathworks.mwt.table.Style.class;
  private static final String kBeanDisplayName = "style";

  /**
   * Maps each editor label to the integer that is stored in the alignment property.
   */
  private static final EnumPair[] kHAlignTags = 
  {
    new EnumPair("Left",   0),
    new EnumPair("Center", 1),
    new EnumPair("Right",  2)
  };

  private static final EnumPair[] kVAlignTags = 
  {
    new EnumPair("Top",    0),
    new EnumPair("Center", 1),
    new EnumPair("Bottom", 2)
  };

  public StyleBeanInfo() { }

  public PropertyDescriptor[] getPropertyDescriptors() 
  {    
    PropertyDescriptor[] properties = null;
    try {
      properties = new PropertyDescriptor[]{
        property("font"),
        property("foreground"),
        property("background"),
        
        property("hGridVisible"),
        property("hGridColor"),
        property("vGridVisible"),
        property("vGridColor"),
        
        property("margins"),
        property("hAlignment", kHAlignTags),
        property("vAlignment", kVAlignTags),
        
        property("editable")};
    }
    catch (IntrospectionException e) {
      // If any single descriptor fails, the whole list is replaced by the SimpleBeanInfo default,
      // which returns null and leaves introspection to the bean class.
      properties = super.getPropertyDescriptors();
    }

    return properties;
  }

  private static PropertyDescriptor property(String name) throws IntrospectionException
  {
    return new PropertyDescriptor(name, kBeanClass);
  }

  private static PropertyDescriptor property(String name, EnumPair[] tags) throws IntrospectionException
  {
    PropertyDescriptor descriptor = new PropertyDescriptor(name, kBeanClass);
    descriptor.setPropertyEditorClass(EnumEditor.class);
    descriptor.setValue("EnumTags", tags);
    return descriptor;
  }

  public BeanDescriptor getBeanDescriptor() 
  {
    BeanDescriptor descriptor = new BeanDescriptor(kBeanClass);
    descriptor.setDisplayName(kBeanDisplayName);
    return descriptor;
  }
}
