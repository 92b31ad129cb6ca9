/*
 * Supplies JavaBeans metadata for JavaMatrix: a descriptor with the display name "Java Array" and
 * the same object icon ObjectMatrixBeanInfo uses. The Introspector finds this class by the
 * ClassNameBeanInfo naming convention.
 */
package com.mathworks.toolbox.matlab.guide.objectbrowser.workspaceobject;

import com.mathworks.mlwidgets.workspace.util.WorkspaceIcon;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

public class JavaMatrixBeanInfo extends SimpleBeanInfo
{
  private static final Class kBeanClass = JavaMatrix.class;
  private static final String kBeanDisplayName = "Java Array";
  
  public BeanDescriptor getBeanDescriptor()
  {
    BeanDescriptor retVal = new BeanDescriptor(kBeanClass);
    retVal.setDisplayName(kBeanDisplayName);
    return retVal;
  }

  public Image getIcon(int iconKind)
  {
    Image theImage = null;

    // Only the 16x16 color kind gets an icon; the mono and 32x32 kinds, and any unknown kind,
    // return null.
    switch (iconKind)
    {
      case BeanInfo.ICON_COLOR_16x16:
          theImage = WorkspaceIcon.getObjectIcon().getImage();;
          break;
      case BeanInfo.ICON_MONO_16x16:
          break;
      case BeanInfo.ICON_COLOR_32x32:
          break;
      case BeanInfo.ICON_MONO_32x32:
          break;
      default:
    }

    return theImage;
  }
}
