/*
 * Holds a workspace variable's name as its browser label; WorkspaceObject creates it for classes
 * starting with "struct ".
 */
package com.mathworks.toolbox.matlab.guide.objectbrowser.workspaceobject;

import com.mathworks.widgets.BrowserInfo;

public class StructMatrix implements BrowserInfo
{
  private String fName;
  
  public StructMatrix(String name)
  {
    super();
    fName = name;
  }

  public String getBrowserLabel()
  {
    return fName;
  }

}
