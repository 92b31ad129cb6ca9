package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * <code>OptionsRowBeanInfo</code> defines what bean properties are
 * supported by {@link OptionsRow} and how they should be presented.
 *
 * @see com.mathworks.mwt.table.OptionsRow
 */
public class OptionsRowBeanInfo extends SimpleBeanInfo
{
  /**
   * The concatenated name is the same as "com.mathworks.mwt.table.OptionsRow". It is resolved once
   * at class initialisation and cached in optionsRowClass.
   */
  private static final Class kBeanClass =
                     OptionsRowBeanInfo.optionsRowClass != null ? OptionsRowBeanInfo.optionsRowClass :
                     ( OptionsRowBeanInfo.optionsRowClass = loadClass( "com.mathworks.mwt".
                                                    concat( ".table.OptionsRow" ) ) );
  private static final String kBeanDisplayName = "row options";

  /**
   * The autoLabel choices offered in the editor; these are the same pairs the column options
   * offer.
   */
  private static final EnumPair[] kAutoLabelTags =
  {
    new EnumPair( "None", 0 ),
    new EnumPair( "0 Based Numbers", 1 ),
    new EnumPair( "1 Based Numbers", 2 ),
    new EnumPair( "Letters", 3 )
  };

  static Class optionsRowClass;
  static Class enumEditorClass;

  /**
   * Get the property descriptors
   */
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try
    {
      // Each name needs matching accessors on OptionsRow. One failure drops the whole list in
      // favour of the superclass result, which in SimpleBeanInfo is null, leaving default
      // introspection.
      return new PropertyDescriptor[]
      {
        property( "headerVisible" ),
        property( "headerSelectable" ),
        property( "resizable" ),
        property( "movable" ),
        property( "autoLabel", kAutoLabelTags ),
        property( "headerWidth" ),
        property( "defaultHeight" ),
      };
    }
    catch ( IntrospectionException e )
    {
      return super.getPropertyDescriptors();
    }
  }


  private static PropertyDescriptor
  property( final String name ) throws IntrospectionException
  {
    return new PropertyDescriptor( name,
                                   kBeanClass );
  }

  /**
   * Creates a descriptor for the named property that is edited with
   * 'EnumEditor' using the given label tags. The editor class is
   * loaded by name on first use.
   */

  private static PropertyDescriptor
  property( final String name, final EnumPair[] tags )
            throws  IntrospectionException
  {
    PropertyDescriptor p = new PropertyDescriptor( name,
                                                   kBeanClass );
    // The editor class is resolved by name on first use and kept in enumEditorClass for later
    // calls.
    p.setPropertyEditorClass( enumEditorClass != null ? enumEditorClass :
                              ( enumEditorClass =
                                loadClass( "com.mathworks.beans.editors.EnumEditor" ) ) );
    p.setValue( "EnumTags", tags );

    return p;
  }

  /**
   * Get the descriptor
   */
  public BeanDescriptor getBeanDescriptor()
  {
    BeanDescriptor bd = new BeanDescriptor( kBeanClass );
    bd.setDisplayName( kBeanDisplayName );
    return bd;
  }

  /**
   * Convenience method to load specified class
   */
  static Class loadClass( String className )
  {
    try
    {
      // A ClassNotFoundException is rethrown as an Error, so callers declare nothing and the
      // message keeps the class name.
      return Class.forName( className );
    }
    catch ( ClassNotFoundException cnfe )
    {
      throw new NoClassDefFoundError( cnfe.getMessage() );
    }
  }
}
