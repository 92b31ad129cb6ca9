/*
 * Supplies JavaBeans introspection metadata for the font wrapper class named in the lookups below:
 * a bean descriptor, an icon, four described properties and an empty method list. The target class
 * is resolved by name on first use and kept in a static field that every helper reads, so the
 * descriptors can be built in any order. The property descriptors are built together; if any one
 * of them fails, the whole set falls back to the SimpleBeanInfo default, and the Introspector then
 * derives the properties by reflection.
 */
package com.mathworks.beans.editors;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

public class IntrospectableFontBeanInfo extends SimpleBeanInfo
{
  static Class introspectableFontClass;	/*introspectableFontClass is null when it is not loaded */

  private static PropertyDescriptor property(String name, String shortDesc) throws IntrospectionException
  {
    // PropertyDescriptor expects the conventional getter and setter for name on the class; if
    // either is missing it throws IntrospectionException to the caller.
    PropertyDescriptor pd = new PropertyDescriptor(name, introspectableFontClass != null ? introspectableFontClass : (introspectableFontClass = classForName("com.mathworks.beans.editors.IntrospectableFont")));
    pd.setShortDescription(shortDesc);
    return pd;
  }


  private static MethodDescriptor method(String name, String shortDesc) throws NoSuchMethodException, SecurityException
  {
    Method m = (introspectableFontClass != null ? introspectableFontClass : (introspectableFontClass = classForName("com.mathworks.beans.editors.IntrospectableFont"))).getMethod(name, new Class[] {});
    MethodDescriptor md = new MethodDescriptor(m);
    md.setShortDescription(shortDesc);
    return md;
  }

  public Image getIcon(int iconKind)
  {
    // loadImage resolves the path relative to this class, so every iconKind gets the same image,
    // or null if the resource is absent.
    return loadImage("resources/FontIcon.gif");
  }

  public BeanDescriptor getBeanDescriptor()
  {
    return new BeanDescriptor(introspectableFontClass != null ? introspectableFontClass : (introspectableFontClass = classForName("com.mathworks.beans.editors.IntrospectableFont")));
  }

  public PropertyDescriptor[] getPropertyDescriptors()
  {
    PropertyDescriptor[] props = null;

    try
    {
      props = new PropertyDescriptor[] {
        property("name", "The name of the font"),
        property("bold", "Whether the font is bold"),
        property("italic", "Whether the font is italic"),
        property("size", "The size of the font"),
      };
      // Only the first descriptor, name, gets a custom editor class assigned here.
      props[0].setPropertyEditorClass(fontNameEditorClass != null ? fontNameEditorClass : (fontNameEditorClass = classForName("com.mathworks.beans.editors.FontNameEditor")));
    }
    catch (IntrospectionException e)
    {
      props = super.getPropertyDescriptors();
    }

    return props;
  }

  public int getDefaultPropertyIndex()
  {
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


  static Class fontNameEditorClass;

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
