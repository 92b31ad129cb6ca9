/*
 * Holds a workspace variable's name as its browser label; WorkspaceObject creates it for class
 * names containing no space.
 */
package com.mathworks.toolbox.matlab.guide.objectbrowser.workspaceobject;

import com.mathworks.widgets.BrowserInfo;

public class JavaMatrix implements BrowserInfo
{
  private String fName;
  
  public JavaMatrix(String name)
  {
    super();
    fName = name;
  }

  public String getBrowserLabel()
  {
    return fName;
  }

}
