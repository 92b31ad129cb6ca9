/*
 * Holds a workspace variable's name as its browser label; WorkspaceObject creates it for spaced
 * classes no earlier rule matched.
 */
package com.mathworks.toolbox.matlab.guide.objectbrowser.workspaceobject;

import com.mathworks.widgets.BrowserInfo;

public class FullMatrix implements BrowserInfo
{
  private String fName;
  
  public FullMatrix(String name)
  {
    super();
    fName = name;
  }

  public String getBrowserLabel()
  {
    return fName;
  }

}
