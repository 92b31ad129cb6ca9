/*
 * Describes the rectangle wrapper to JavaBeans introspection: four properties in the order x, y,
 * width, height, no methods, no icon and a bean descriptor for the wrapper class. The class is
 * looked up by name once and cached in a static field that property, method and getBeanDescriptor
 * share. If any property descriptor cannot be built, the SimpleBeanInfo default is returned
 * instead, which leaves property discovery to reflection.
 */
package com.mathworks.beans.editors;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

public class IntrospectableRectBeanInfo extends SimpleBeanInfo
{
  static Class introspectableRectClass;	/*introspectableRectClass is null when it is not loaded */

  private static PropertyDescriptor property(String name, String shortDesc) throws IntrospectionException
  {
    PropertyDescriptor pd = new PropertyDescriptor(name, introspectableRectClass != null ? introspectableRectClass : (introspectableRectClass = classForName("com.mathworks.beans.editors.IntrospectableRect")));
    pd.setShortDescription(shortDesc);
    return pd;
  }


  private static MethodDescriptor method(String name, String shortDesc) throws NoSuchMethodException, SecurityException
  {
    // Looks up a public method that takes no parameters, so getMethod throws NoSuchMethodException
    // for a name that exists only with arguments.
    Method m = (introspectableRectClass != null ? introspectableRectClass : (introspectableRectClass = classForName("com.mathworks.beans.editors.IntrospectableRect"))).getMethod(name, new Class[] {});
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
    return new BeanDescriptor(introspectableRectClass != null ? introspectableRectClass : (introspectableRectClass = classForName("com.mathworks.beans.editors.IntrospectableRect")));
  }

  public PropertyDescriptor[] getPropertyDescriptors()
  {
    PropertyDescriptor[] props = null;

    try
    {
      props = new PropertyDescriptor[] {
        property("x", "The left edge of the rectangle"),
        property("y", "The top edge of the rectangle"),
        property("width", "The width of the rectangle"),
        property("height", "The height of the rectangle"),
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
    // Index 0 selects x, the first entry built in getPropertyDescriptors; reordering that array
    // changes the default property.
    return 0;
  }

  public MethodDescriptor[] getMethodDescriptors()
  {
    MethodDescriptor[] methods = null;

    try
    {
      // An empty array tells introspection that the bean exposes no methods, unlike the null that
      // the superclass returns.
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
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
