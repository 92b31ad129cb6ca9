/*
 * Stores the window's current discretization parameters as a preset on the block or subsystem
 * selected in the tree. Nothing happens until the tree is loaded, a node is selected and the
 * window returns parameters. Nodes for which isInConfigurable is true, nodes without continuous
 * blocks and nodes under an existing preset are refused with a message.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

class StoreAction extends DiscAction{
  MdlDiscWindow discTool = null;


  public StoreAction(){
    super("Store");

  }

  public void init(MdlDiscWindow discTool){
    this.discTool = discTool;
  }

  public void actionPerformed(ActionEvent e) {
    // get the selected node
    if(!discTool.mdlDiscTree.isLoaded) return;

    DynamicDiscNode ddn = (DynamicDiscNode)discTool.mdlDiscTree.getLastSelectedPathComponent();
    if (ddn == null) return;

    // get the discretization parameters
    DiscControlParams dcp = discTool.getDiscControlParams();

    if (dcp == null) {
      return;
    }

    // store the parameters as a preset on the block/subsystem
    if (ddn.isInConfigurable() || !ddn.hasContinuous()) {
      Util.showMsg(MdlDisc.getString("errnosetting"), MdlDisc.getString("error.Dialog.Title"));
      return;
    }

    if ( isParentPreset(ddn)) {
      Util.showMsg(MdlDisc.getString("errparentpreset"), MdlDisc.getString("error.Dialog.Title"));
      return;
    }

    // Marking the item as a preset makes isParentPreset return true for its descendants, and the
    // discard button becomes enabled.
    ddn.getDiscItem().setDiscControlParams(dcp);
    ddn.getDiscItem().isPreset = true;
    discTool.discardButton.setEnabled(true);
    discTool.mdlDiscTree.repaint();
  }

  /**
   * Walks up through the ancestors to the root, excluding the node itself; every ancestor must be
   * a DynamicDiscNode, or the cast fails.
   */
  public boolean isParentPreset(DynamicDiscNode ddn) {
    boolean isPreset = false;
    Object curNode = ddn.getParent();

    while (curNode != null) {
      DynamicDiscNode pNode = (DynamicDiscNode) curNode;
      if (pNode.getDiscItem().isPreset) {
        isPreset = true;
        break;
      } else {
        curNode = pNode.getParent();
      }
    }

    return isPreset;
  }
}
