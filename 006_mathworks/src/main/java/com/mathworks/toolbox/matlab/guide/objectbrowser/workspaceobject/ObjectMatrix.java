/*
 * Holds a workspace variable's name as its browser label; WorkspaceObject creates it for classes
 * containing " object".
 */
package com.mathworks.toolbox.matlab.guide.objectbrowser.workspaceobject;

import com.mathworks.widgets.BrowserInfo;

public class ObjectMatrix implements BrowserInfo
{
  private String fName;
  
  public ObjectMatrix(String name)
  {
    super();
    fName = name;
  }

  public String getBrowserLabel()
  {
    return fName;
  }

}
