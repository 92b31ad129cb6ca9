/*
 * Holds a workspace variable's name as its browser label; WorkspaceObject creates it for classes
 * starting with "char".
 */
package com.mathworks.toolbox.matlab.guide.objectbrowser.workspaceobject;

import com.mathworks.widgets.BrowserInfo;

public class CharMatrix implements BrowserInfo
{
  private String fName;
  
  public CharMatrix(String name)
  {
    super();
    fName = name;
  }

  public String getBrowserLabel()
  {
    return fName;
  }

}
