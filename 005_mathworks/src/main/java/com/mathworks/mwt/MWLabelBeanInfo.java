/*
 * Describes the label bean to JavaBeans introspection. It resolves the label class by name into a
 * static cache and loads its 16x16 icon through BeanUtils. It lists nine editable properties, with
 * "alignment" offered as a choice of Left, Center and Right mapped to the label's constants.
 */
package com.mathworks.mwt;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MWLabelBeanInfo extends SimpleBeanInfo {

  private static final Class kBeanClass = MWLabelBeanInfo.labelClassCache == null ? (MWLabelBeanInfo.labelClassCache = classForName("com.mathworks.mwt.MWLabel")) : MWLabelBeanInfo.labelClassCache;
  private static final String kBeanDisplayName = "Label";
  private static final String kBeanIconPath = "resources/MWLabel.gif";
  /**
   * Static initializers run in textual order, so kBeanClass is already set when the icon is loaded
   * against it.
   */
  private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);

  /**
   * Built from MWLabel's own constants, so every value the editor offers is one setAlignment
   * accepts.
   */
  private static final EnumPair[] kAlignmentTags = { new EnumPair("Left", MWLabel.LEFT), 
                                                     new EnumPair("Center", MWLabel.CENTER),
                                                     new EnumPair("Right", MWLabel.RIGHT) };
  

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      return new PropertyDescriptor[] {
        BeanUtils.property(kBeanClass, "alignment", kAlignmentTags),
        BeanUtils.property(kBeanClass, "background"),
        BeanUtils.property(kBeanClass, "bounds"),
        BeanUtils.property(kBeanClass, "enabled"),
        BeanUtils.property(kBeanClass, "foreground"),
        BeanUtils.property(kBeanClass, "font"),
        BeanUtils.property(kBeanClass, "name"),
        BeanUtils.property(kBeanClass, "text"),
        BeanUtils.property(kBeanClass, "opaque")
      };
    }
    catch (IntrospectionException e) {
      // A failure on any one property drops them all in favour of the SimpleBeanInfo default of
      // null.
      return super.getPropertyDescriptors();
    }
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(kBeanClass);
    bd.setDisplayName(kBeanDisplayName);
    return bd;
  }

  public java.awt.Image getIcon(int iconType) {
    java.awt.Image image = null;
    switch(iconType) {
    // Only the 16x16 color icon is supplied; other types get null.
    case BeanInfo.ICON_COLOR_16x16:
      image = sBeanIcon;
    }
    return image;
  }
  static Class labelClassCache;
  /**
   * Turns the checked exception into an error so this can be called from the static field
   * initializer above.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
   } catch (ClassNotFoundException e) {
    throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
