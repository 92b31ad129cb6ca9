/*
 * Reloads the tree for the current system. It clears the display, fetches fresh data from MATLAB,
 * resets the listener, rebuilds the tree, lays out the window and selects the root row.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

class RefreshAction extends DiscAction
{
  MdlDiscWindow discTool = null;
  public RefreshAction()
  {
    super("Refresh");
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
    discTool.resetDisplay();
    discTool.discEngine.loadDiscData(discTool.mdlDiscTree.getSysName());
    discTool.mdlDiscTree.discListener.reset();
    discTool.mdlDiscTree.reload(discTool.discEngine.discData);
    discTool.layoutMgr.layoutModelWindow();
    discTool.mdlDiscTree.setSelectionRow(0);
  }
}
