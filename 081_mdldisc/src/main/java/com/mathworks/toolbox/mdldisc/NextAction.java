/*
 * Moves the tree selection forward to the next discretizable node. It scans displayed rows from
 * the current selection and searches each row's subtree depth-first.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

class NextAction extends DiscAction
{
  MdlDiscWindow discTool = null;

  public NextAction()
  {
    super("Next");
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
    // With nothing selected this is -1, whose path is null, so the scan starts at row 0.
    int curRow = discTool.mdlDiscTree.getMaxSelectionRow();
    int totalRows = discTool.mdlDiscTree.getRowCount();

    DynamicDiscNode curNode = null;
    DynamicDiscNode nextNode = null;
    TreePath curPath = discTool.mdlDiscTree.getPathForRow(curRow);
    if (curPath == null)
      curRow = 0;
    else
      curNode = (DynamicDiscNode)curPath.getLastPathComponent();
    // A discretizable selection is skipped so it is not found again. A non-discretizable one is
    // searched, so its own descendants are found first.
    if (curNode != null && curNode.isDiscretizable())
      curRow++;

    for (int i = curRow; i < totalRows; i++)
    {
      curPath = discTool.mdlDiscTree.getPathForRow(i);
      curNode = (DynamicDiscNode)curPath.getLastPathComponent();
      nextNode = getNextDiscNode(curNode);
      if (nextNode != null)
      {
        break;
      }
    }
    if (nextNode != null)
    {
      discTool.mdlDiscTree.setSelectionPath(new TreePath(nextNode.getPath()));
      discTool.mdlDiscTree.scrollPathToVisible(new TreePath(nextNode.getPath()));
    }
  }

  /**
   * Returns node itself if it is discretizable, else the first match among its children in order.
   * It descends only into nodes with continuous content, and searches collapsed subtrees too.
   */
  public DynamicDiscNode getNextDiscNode(DynamicDiscNode node)
  {
    if (node.hasContinuous())
    {
      if (node.isDiscretizable())
        return node;
      for (int i = 0; i < node.getChildCount(); i++)
      {
        DynamicDiscNode child = (DynamicDiscNode)node.getChildAt(i);
        DynamicDiscNode next = getNextDiscNode(child);
        if (next != null)
          return next;
      }
      return null;
    }
    return null;
  }
}
