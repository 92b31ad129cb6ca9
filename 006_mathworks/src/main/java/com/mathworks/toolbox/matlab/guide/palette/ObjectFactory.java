package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.mwt.MWImageResource;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;

/**
 *  ObjectFactory contains meta information for an object contained in
 *  the palette.  This includes the name of the object along with a way
 *  of building an instance of that object.
 */
abstract class ObjectFactory {
  private static final String GENERIC_ICON_PATH = "/com/mathworks/toolbox/matlab/guide/resources/unknownicon.gif";

  /**
   * Set only by initialize. Before that, name and icon are null and type is 0, which is
   * ML_UDD_OBJECT.
   */
  private int fType;
  private String fName;
  private String fIcon;
    
  /**
   *  Initialize this Object factory using a BeanInfo for a JavaBean.
   *
   *  @param type an ML_XXX type.
   *  @param info the bean info.
   */
  final void initialize(int type, BeanInfo info) {
    BeanDescriptor desc = info.getBeanDescriptor();

    // The BeanInfo must supply a non-null bean descriptor, otherwise this throws
    // NullPointerException. The bean class name is stored as the icon value.
    initialize(type, desc.getDisplayName(), desc.getBeanClass().getName());    
  }

  /**
   *  Initialize this Object factory using direct attributes.
   *
   *  @param type an ML_XXX type.
   *  @param name the name.
   *  @param icon the icon resource.
   */
  final void initialize(int type, String name, String icon) {
    fType = type;
    fName = name;
    fIcon = icon;    
  }

  /**
   *  Get the type of this object.
   */
  final int getType() { return fType; }
  
  /**
   *  Get the name of this object.
   */
  final String getName() { return fName; }
  
  /**
   *  Return whether this factory is used to instantiate an user visible palette
   *  entry.
   */  
  boolean isPaletteEntry() { return true; }

  /**
   *  Get the Image resource for this object.
   */
  final MWImageResource getImageResource() {
    // A new resource is built from fIcon on every call; nothing is cached.
    return new MWImageResource(fIcon);
  }
  

  abstract Object buildObject();  // abstract method in subclass

}
