/*
 * Holds a workspace variable's name as its browser label; WorkspaceObject creates it for classes
 * starting with "cell ".
 */
package com.mathworks.toolbox.matlab.guide.objectbrowser.workspaceobject;

import com.mathworks.widgets.BrowserInfo;

public class CellMatrix implements BrowserInfo
{
  private String fName;
  
  public CellMatrix(String name)
  {
    super();
    fName = name;
  }

  public String getBrowserLabel()
  {
    return fName;
  }

}
