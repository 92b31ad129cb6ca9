/*
 * Describes TexComponent to JavaBeans builder tools with a display name, one 16x16 color icon and
 * a fixed list of editable properties. Each descriptor is built by name against TexComponent. The
 * alignment property also gets an enum editor and label/constant pairs, so a tool can offer Left,
 * Center and Right instead of raw integers. The icon image is loaded once, when the class
 * initializes, and is shared by every instance.
 */
package com.mathworks.mwt.latex;

import com.mathworks.beans.EnumPair;
import com.mathworks.beans.editors.EnumEditor;
import com.mathworks.mwt.MWImageResource;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class TexComponentBeanInfo extends SimpleBeanInfo 
{
  private static final Class kBeanClass = com.mathworks.mwt.latex.TexComponent.class;
  
  private static final String kBeanDisplayName = "TeX View";
  private static final String kBeanIconPath = "/com/mathworks/mwt/latex/resources/TexComponent.gif";
  private static Image sBeanIcon = (new MWImageResource(kBeanIconPath)).getImage();
 
  // Enum tags for bean design properties
  private static final EnumPair[] kAlignmentTags = 
    {
      new EnumPair("Left"     , com.mathworks.mwt.latex.TexComponent.LEFT),
      new EnumPair("Center"   , com.mathworks.mwt.latex.TexComponent.CENTER),
      new EnumPair("Right"    , com.mathworks.mwt.latex.TexComponent.RIGHT),
    };

  
  public TexComponentBeanInfo() {    
    super();
  }
    
  /**
   * Each name must match a getter/setter pair on TexComponent, such as "text" with getText and
   * setText. If any one descriptor fails, the whole list is dropped and the superclass result,
   * null, is returned, so introspection falls back to reflection.
   */
  public java.beans.PropertyDescriptor[] getPropertyDescriptors() {    
    try {
      return new PropertyDescriptor[] { 
        property( "alignment",       kAlignmentTags ),
        property( "background" ),
        property( "bounds" ),
        property( "defaultFontSize" ),
        property( "foreground" ),
        property( "name" ),
        property( "text" ),        
        property( "opaque" ),
      };
    } catch (IntrospectionException e) {
      return super.getPropertyDescriptors();
    }
  }
  
  private static PropertyDescriptor property (String name)
  throws IntrospectionException {
    return new PropertyDescriptor(name, kBeanClass);
  }

  private static PropertyDescriptor property (String name, EnumPair[] tags)
  throws IntrospectionException {
    PropertyDescriptor	    propertyDescriptor = new PropertyDescriptor(name, kBeanClass);
    // Points builder tools at EnumEditor and stores the label/constant pairs on the descriptor
    // under the "EnumTags" key.
    propertyDescriptor.setPropertyEditorClass(EnumEditor.class);
    propertyDescriptor.setValue("EnumTags", tags);
    return propertyDescriptor;
  }
  
  public BeanDescriptor getBeanDescriptor() {    
    BeanDescriptor bd = new BeanDescriptor(kBeanClass);
    bd.setDisplayName(kBeanDisplayName);
    return bd;
  }
  
  /**
   * Only the 16x16 color request returns the shared image; every other icon kind gets null,
   * meaning no icon.
   */
  public Image getIcon(int iconType) {
    Image im = null;
    switch (iconType) 
    {
      case BeanInfo.ICON_COLOR_16x16:
        im = sBeanIcon;
        break;
    }
    return im;
  }

}
