/*
 * Publishes bean metadata for SelectionOptions: a display name plus descriptors for the mode and
 * selectBy properties. Each descriptor gets an enum editor and tag table. Class objects are
 * resolved by name once and held in static fields.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class SelectionOptionsBeanInfo extends SimpleBeanInfo
{

/**
  * Description - bean property descriptors for the mwt.table.SelectionOptions class
  */

private static final Class kBeanClass = SelectionOptionsBeanInfo.selectionOptionsClass == null ? (selectionOptionsClass = classForName("com.mathworks.mwt.table.SelectionOptions")) : SelectionOptionsBeanInfo.selectionOptionsClass; 

private static final String kBeanDisplayName = "table selection options";

/**
 * These values match the numbers Selection branches on: 0 turns selection off, 1 keeps one cell, 2
 * one rectangle, 3 several regions.
 */
private static final EnumPair[] kModeTags = new EnumPair[] {
  new EnumPair("None",          0)
, new EnumPair("Single",        1)
, new EnumPair("Contiguous",    2)
, new EnumPair("Complex",       3)
}; 

/**
 * These values match selectBy in Selection, where 1 widens a region to full rows and 2 to full
 * columns.
 */
private static final EnumPair[] kSelectByTags = new EnumPair[] {
  new EnumPair("Cell",          0)
, new EnumPair("Row",           1)
, new EnumPair("Column",        2)
}; 

/**
 * Left without an initializer so the class assigned during kBeanClass initialization survives.
 */
static Class selectionOptionsClass;

static Class enumEditorClass;

public PropertyDescriptor[] getPropertyDescriptors()
{
  PropertyDescriptor[] bp = null;

  try {
      // If either accessor lookup throws, neither descriptor is returned.
      bp = new PropertyDescriptor[] {
        property("mode", kModeTags)
      , property("selectBy", kSelectByTags)
      };        
  } catch(IntrospectionException e) {
    // Falls back to the default, which is null, and bean introspection then applies.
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
  p.setPropertyEditorClass(enumEditorClass == null ? (enumEditorClass = classForName("com.mathworks.beans.editors.EnumEditor")) : enumEditorClass);
  // The tags array is attached under the "EnumTags" key for the editor.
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
    // An unchecked Error is used so this call works inside static initializers.
    throw new java.lang.NoClassDefFoundError(e.getMessage());
  }     
}

}
