package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * <code>OptionsColumnBeanInfo</code> defines what bean properties are
 * supported by {@link OptionsColumn} and how they should be presented.
 *
 * @see com.mathworks.mwt.table.OptionsColumn
 */
public class OptionsColumnBeanInfo extends SimpleBeanInfo
{
  /**
   * Resolved once, when this class is initialised, and cached in optionsColumnClass. A missing
   * class surfaces as NoClassDefFoundError during initialisation.
   */
  private static final Class kBeanClass =
                     OptionsColumnBeanInfo.optionsColumnClass != null ? OptionsColumnBeanInfo.optionsColumnClass :
                     ( OptionsColumnBeanInfo.optionsColumnClass = loadClass( "com.mathworks.mwt" +
                                                         ".table" +
                                                         ".OptionsColumn" ) );
  private static final String kBeanDisplayName = "column options";

  /**
   * The autoLabel choices offered in the editor, as label and int value pairs.
   */
  private static final EnumPair[] kAutoLabelTags =
  {
    new EnumPair( "None", 0 ),
    new EnumPair( "0 Based Numbers", 1 ),
    new EnumPair( "1 Based Numbers", 2 ),
    new EnumPair( "Letters", 3 )
  };

  static Class optionsColumnClass;
  static Class enumEditorClass;

  /**
   * Get the property descriptors
   */
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try
    {
      // Each name needs matching accessors on OptionsColumn. One failure drops the whole list in
      // favour of the superclass result, which in SimpleBeanInfo is null, leaving default
      // introspection.
      return new PropertyDescriptor[]
      {
        property( "headerVisible" ),
        property( "headerSelectable" ),
        property( "resizable" ),
        property( "movable" ),
        property( "autoLabel", kAutoLabelTags ),
        property( "headerHeight" ),
        property( "defaultWidth" ),
      };
    }
    catch ( IntrospectionException e )
    {
      return super.getPropertyDescriptors();
    }
  }


  private static PropertyDescriptor
  property( String name ) throws IntrospectionException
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
