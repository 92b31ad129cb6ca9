/*
 * Tree item for an EXTERNPROTO declaration. It labels itself by name, and it sends rename and
 * delete requests to MATLAB as node-type commands through the tree's asynchronous call.
 */
package com.mathworks.toolbox.sl3d.editor.tree.item;

import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;

public class TreeItemExternProto extends TreeItem
{    
  public TreeItemExternProto(SceneTree tree, String name, String type)
  {
    // Tree item shared constructor
    super(tree, name, type);
  }

  // Method returning the tree item icon image
  public String getBaseIconName()
  {
    return "externproto";
  }  

  public String getTreeLabel(boolean toDisplay)
  {
    // With toDisplay false only the bare name is returned, for example "Foo" rather than "Foo
    // (EXTERNPROTO)".
    return fName + ((toDisplay)? " (EXTERNPROTO)" : "");
  }
  
  public String getLabel(boolean toDisplay)
  {
    return getTreeLabel(toDisplay);
  }
  
  public void matlabSetName(String newName)
  {
    Object[] infos = new Object[3];
    infos[0]       = "renameNodeType";
    infos[1]       = this;
    infos[2]       = newName;
    
    // Passes false for instant response, while matlabDelete uses the default of true.
    callMatlabAsynchronously(infos, false);
  }
  
  public void matlabDelete()
  {
    Object[] infos = new Object[3];
    infos[0]       = "deleteNodeType";
    infos[1]       = this;
    infos[2]       = true;
    
    callMatlabAsynchronously(infos);
  }
}
