/*
 * Undoes the discretization of the node selected in the tree by restoring its subsystem through
 * MdlDisc.restoreSubSystem. It then resets the node, repaints the tree, highlights the node and
 * refreshes its status.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

class UndoDiscAction extends DiscAction{
  MdlDiscWindow discTool = null;
  /**
   * Holds the node the action last ran on, and keeps it after the call returns.
   */
  DynamicDiscNode ddn = null;

  public UndoDiscAction(){
    super("UndoDisc");
  }

  public void init(MdlDiscWindow discTool){
    this.discTool = discTool;
  }


  public void actionPerformed(ActionEvent e) {
    if(!discTool.mdlDiscTree.isLoaded) return;
    ddn = (DynamicDiscNode)discTool.mdlDiscTree.getLastSelectedPathComponent();
    if(ddn == null) return;

    // if the selection is not configurable, notify user!

    if (ddn.isInConfigurable()) {
      Util.showMsg(MdlDisc.getString("errundoinconf"), MdlDisc.getString("error.Dialog.Title"));
      return;
    }
    if (!ddn.hasContinuous() ) {
        Util.showMsg(MdlDisc.getString("errblkundisc"), MdlDisc.getString("error.Dialog.Title"));
        return;
    }
    if ( !ddn.isUndoable()) {
      Util.showMsg(MdlDisc.getString("errnotdisc"), MdlDisc.getString("error.Dialog.Title"));
      return;
    }

    // restore the selected undoable block
    MdlDisc.restoreSubSystem(ddn);
    ddn.resetAfterUndo();

    discTool.mdlDiscTree.repaint();
    discTool.mdlDiscTree.discListener.hiliteNode(ddn);
    DiscStatusTreeListener.updateDiscStatus(ddn);
  }


}
