/*
 * Holds a workspace variable's name as its browser label; WorkspaceObject creates it for classes
 * starting with "sparse ".
 */
package com.mathworks.toolbox.matlab.guide.objectbrowser.workspaceobject;

import com.mathworks.widgets.BrowserInfo;

public class SparseMatrix implements BrowserInfo
{
  private String fName;
  
  public SparseMatrix(String name)
  {
    super();
    fName = name;
  }

  public String getBrowserLabel()
  {
    return fName;
  }

}
