/*
 * Provides JavaBeans metadata for the size wrapper: width and height properties, an empty method
 * list, no icon and a bean descriptor. The wrapper class is loaded by name the first time any
 * helper needs it and kept in a static field. If either property descriptor fails to build, both
 * are replaced by the SimpleBeanInfo default, so tools fall back to reflective discovery.
 */
package com.mathworks.beans.editors;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

public class IntrospectableSizeBeanInfo extends SimpleBeanInfo
{
  static Class introspectableSizeClass;	/*introspectableSizeClass is null when it is not loaded */

  private static PropertyDescriptor property(String name, String shortDesc) throws IntrospectionException
  {
    // The assignment inside the conditional fills the cache, so later calls skip Class.forName.
    PropertyDescriptor pd = new PropertyDescriptor(name, introspectableSizeClass != null ? introspectableSizeClass : (introspectableSizeClass = classForName("com.mathworks.beans.editors.IntrospectableSize")));
    pd.setShortDescription(shortDesc);
    return pd;
  }


  private static MethodDescriptor method(String name, String shortDesc) throws NoSuchMethodException, SecurityException
  {
    Method m = (introspectableSizeClass != null ? introspectableSizeClass : (introspectableSizeClass = classForName("com.mathworks.beans.editors.IntrospectableSize"))).getMethod(name, new Class[] {});
    MethodDescriptor md = new MethodDescriptor(m);
    md.setShortDescription(shortDesc);
    return md;
  }

  public Image getIcon(int iconKind)
  {
    return null;
  }

  public BeanDescriptor getBeanDescriptor()
  {
    return new BeanDescriptor(introspectableSizeClass != null ? introspectableSizeClass : (introspectableSizeClass = classForName("com.mathworks.beans.editors.IntrospectableSize")));
  }

  public PropertyDescriptor[] getPropertyDescriptors()
  {
    PropertyDescriptor[] props = null;

    try
    {
      props = new PropertyDescriptor[] {
        property("width", "The width of the area"),
        property("height", "The height of the area"),
      };
    }
    catch (IntrospectionException e)
    {
      props = super.getPropertyDescriptors();
    }

    return props;
  }

  public int getDefaultPropertyIndex()
  {
    // Index 0 is width, the first descriptor in the array.
    return 0;
  }

  public MethodDescriptor[] getMethodDescriptors()
  {
    MethodDescriptor[] methods = null;

    try
    {
      methods = new MethodDescriptor[] {
      };
    }
    catch (Exception e)
    {
      methods = super.getMethodDescriptors();
    }

    return methods;
  }


  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      // ClassNotFoundException is checked, so it is rethrown as an unchecked error, which lets the
      // descriptor helpers call the lookup inline.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
