/*
 * Supplies JavaBeans metadata for WorkspaceObject: the display name "Workspace" and a 16x16 color
 * icon read from a class-path resource.
 */
package com.mathworks.toolbox.matlab.guide.objectbrowser.workspaceobject;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

public class WorkspaceObjectBeanInfo extends SimpleBeanInfo
{
  private static final String kBeanIconPath = "/com/mathworks/mwt/resources/workspace.gif";
  private static final Class kBeanClass = WorkspaceObject.class;
  private static final String kBeanDisplayName = "Workspace";
  
  public BeanDescriptor getBeanDescriptor()
  {
    BeanDescriptor retVal = new BeanDescriptor(kBeanClass);
    retVal.setDisplayName(kBeanDisplayName);
    return retVal;
  }

  public Image getIcon(int iconKind)
  {
    Image theImage = null;

    // Only the 16x16 color kind gets an icon. SimpleBeanInfo.loadImage resolves the path against
    // this class's resources and gives null if the image can't be loaded, so even that kind may
    // return null.
    switch (iconKind)
    {
      case BeanInfo.ICON_COLOR_16x16:
          theImage = loadImage(kBeanIconPath);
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
