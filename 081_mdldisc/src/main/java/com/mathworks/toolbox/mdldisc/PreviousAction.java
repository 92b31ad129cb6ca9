/*
 * Moves the tree selection back to the nearest earlier discretizable node. It walks displayed rows
 * upward from just above the selection and searches each subtree starting from its last child.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

class PreviousAction extends DiscAction
{
  MdlDiscWindow discTool = null;

  public PreviousAction()
  {
    super("Previous");
  }

  public void init(MdlDiscWindow mb)
  {
    this.discTool = mb;
  }

  public void actionPerformed(ActionEvent event)
  {
    if (!discTool.mdlDiscTree.isLoaded)
    {
      return;
    }
    int curRow = discTool.mdlDiscTree.getMaxSelectionRow();
    // With nothing selected the row is -1, so the loop starts at -2 and runs no iterations.
    curRow -= 1;
    int topRow = 0; /*top row is root*/
    DynamicDiscNode prevNode = null;
    DynamicDiscNode curNode = null;
    /*a non-discretizable parent of the last visited node is skipped*/
    Object selected = discTool.mdlDiscTree.getLastSelectedPathComponent();
    DynamicDiscNode parent = selected == null ? null : (DynamicDiscNode)((DynamicDiscNode)selected).getParent();

    // Stops above row 0, so the root is never examined.
    for (int i = curRow; i > topRow; i--)
    {
      curNode = (DynamicDiscNode)discTool.mdlDiscTree.getPathForRow(i).getLastPathComponent();
      // Walking upward reaches a parent after its children, and searching a non-discretizable
      // parent again would return a child lying below the start.
      if (curNode == parent && !curNode.isDiscretizable())
      {
        continue;
      }
      parent = (DynamicDiscNode)curNode.getParent();
      prevNode = getPrevDiscNode(curNode);
      if (prevNode != null)
      {
        break;
      }
    }
    if (prevNode != null)
      {
        discTool.mdlDiscTree.setSelectionPath(new TreePath(prevNode.getPath()));
        discTool.mdlDiscTree.scrollPathToVisible(new TreePath(prevNode.getPath()));
      }
  }

  /**
   * Mirrors the forward search: returns node if it is discretizable, else the last match among its
   * children, descending only where hasContinuous holds.
   */
  public DynamicDiscNode getPrevDiscNode(DynamicDiscNode node)
  {
    if (node.hasContinuous())
    {
      /*No consideration of expanded tree*/
      if (node.isDiscretizable())
      {
        return node;
      }

      for (int i = node.getChildCount() - 1; i >= 0; i--){
        DynamicDiscNode child = (DynamicDiscNode)node.getChildAt(i);
        DynamicDiscNode prevNode = getPrevDiscNode(child);
        if (prevNode != null)
          return prevNode;
      }
      return null;
    }
    return null;
  }
}
