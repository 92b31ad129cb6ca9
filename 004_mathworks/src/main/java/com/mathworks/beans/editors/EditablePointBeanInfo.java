/*
 * Describes EditablePoint to the JavaBeans introspector. Its bean descriptor and its two property
 * descriptors, x and y, are built on the EditablePoint class, which is loaded by name once and
 * then cached in a static field. The x descriptor comes first, so the default index 0 selects x.
 */
package com.mathworks.beans.editors;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class EditablePointBeanInfo extends SimpleBeanInfo
{
  /**
   * Filled on the first call to getBeanDescriptor or getPropertyDescriptors, and reused after
   * that.
   */
  static Class editablePointClass;
  
  public EditablePointBeanInfo() {
    super();
  }
  
  public Image getIcon(int iconType)
  {
    return null;
  }
  
  public BeanDescriptor getBeanDescriptor()
  {
    return new BeanDescriptor((editablePointClass == null) ?
      (editablePointClass = loadClass("com.mathworks.beans.editors.EditablePoint")) :
      editablePointClass);
  }
  
  /**
   * Maps x to getXCoordinate/setXCoordinate and y to getYCoordinate/setYCoordinate. If a named
   * method can't be found, the trace is printed and the inherited SimpleBeanInfo result, null, is
   * returned.
   */
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try
    {
      PropertyDescriptor[] pds = new PropertyDescriptor[] {
      new PropertyDescriptor("x",
      (editablePointClass == null) ?
        (editablePointClass = loadClass("com.mathworks.beans.editors.EditablePoint")) :
        editablePointClass,
      "getXCoordinate", "setXCoordinate"),
      new PropertyDescriptor("y",
      (editablePointClass == null) ?
        (editablePointClass = loadClass("com.mathworks.beans.editors.EditablePoint")) :
        editablePointClass,
      "getYCoordinate", "setYCoordinate")
      };
      pds[0].setShortDescription("X Coordinate");
      pds[1].setShortDescription("Y Coordinate");
      return pds;
    }
    catch (IntrospectionException e)
    {
      e.printStackTrace();
    }
    return super.getPropertyDescriptors();
  }
  
  public int getDefaultPropertyIndex()
  {
    return 0;
  }
  
  /**
   * Turns a ClassNotFoundException into a NoClassDefFoundError, so callers need no
   * checked-exception handling.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
